/*
 * Shows a chapter's revision material in a ViewPager, in one of two modes chosen from revisionBy
 * when the view is created. In concept mode it requests the chapter's titbits and keeps only those
 * whose concept id is in conceptIds; otherwise it requests the chapter's revisions and turns each
 * entry into pager pages. Each mode registers a ContentReceiver for its own action, and renderUI
 * dispatches on that action string. The setters for chapterId, conceptIds, revisionBy and
 * chapterName must be called before onCreateView, because the fetches and the filter read them.
 */
package com.calsara.learning.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.MainRevisionPagerAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.ContentClient;
import com.calsara.learning.client.UserContentClient;
import com.calsara.learning.enums.RevisionBy;
import com.calsara.learning.enums.RevisionType;
import com.calsara.learning.model.SPRContent;
import com.calsara.learning.model.UserChapterMarkedText;
import com.calsara.learning.model.UserRevision;
import com.calsara.learning.model.UserTitbits;
import com.calsara.learning.recievers.ContentReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.List;

public class MainRevisionFragment extends PaginationFragment {

    private TextView tvNoRevisionExist;
    private int chapterId;
	/**
	 * Concept ids used to filter titbits in concept mode. It must be non-null before
	 * renderChapterTitbits runs.
	 */
	private int [] conceptIds;
	private int revisionBy;
	private String chapterName;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = this.createLayoutView(R.layout.fragment_revision, inflater, container);
		// The receiver is registered before the fetch starts, so the response delivered on that
		// action reaches renderUI.
		if(this.getRevisionBy() == RevisionBy.CONCEPT.getType()){			
			super.registerReceiver(new ContentReceiver(this, this.getContext()),"CHAPTER_TITBITS_ACTION");
			fetchConceptRevision();
		}else{
			super.registerReceiver(new ContentReceiver(this, this.getContext()),CallbackAction.GET_REVISION.name());
			fetchRevision();
		}
		return view;
	}

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup parent, View view) {
        tvNoRevisionExist = (TextView) view.findViewById(R.id.rev_tvNoRevisionExist);

		this.getString(R.string.revision_header,this.chapterName);
        super.initializeUIComponents(inflater, parent, view);
    }

	@Override
	public void clearComponents() {

	}

	@Override
	public void setTitle() {

	}

	@Override
	public void renderUI(String data,String action) {
		if(CallbackAction.GET_REVISION.name().equals(action)){
			List<UserRevision> userRevisions = this.getUserRevisions(data);
			// There is one page per UserRevision, so totalPages equals the list size. Zero shows
			// the empty-state text and sets no adapter.
			totalPages = userRevisions.size();
			if(totalPages == 0){
				LearningUtil.showViews(tvNoRevisionExist);
			}else{
				FragmentActivity context = (FragmentActivity) this.getContext();
				MainRevisionPagerAdapter mainRevisionPagerAdapter = new MainRevisionPagerAdapter(this.getChildFragmentManager(), userRevisions);
				this.viewPager.setAdapter(mainRevisionPagerAdapter);
				// With clipping off and equal side padding, neighbouring pages show in the padding
				// on both sides. setPageMargin takes pixels, so the gap of 16 is not scaled by
				// screen density.
				this.viewPager.setClipToPadding(false);
				int padding = (int) LearningUtil.convertDpToPixel(LearningUtil.getDimension(this.getContext(), R.dimen.normal_text_size_1), this.getContext());
				this.viewPager.setPadding(padding, 0, padding, 0);
				this.viewPager.setPageMargin(16);
			}

			// Sent after either branch, pairing with the mask broadcast sent before the fetch.
			LearningUtil.broadCastUnMaskAction( (FragmentActivity) this.getContext());

		}else if("CHAPTER_TITBITS_ACTION".equals(action)){
            this.renderChapterTitbits(data);
			LearningUtil.broadCastUnMaskAction( (FragmentActivity) this.getContext());
		}
	}

	@Override
	protected void onPagerPageSelected(int position) {

	}

	public void renderChapterTitbits(String obj){
		List<UserTitbits> userTitbits= JsonUtils.fromJson(obj,new TypeToken<List<UserTitbits>>(){}.getType());
		List<UserTitbits> selectedTitbits = new ArrayList<>();

        // For an empty list, a single placeholder with ids of -1 and a "no titbits found" text is
        // added. The filter loop then has nothing to add, so the page shows only the placeholder.
        if(userTitbits.size() <= 0){
			userTitbits = new ArrayList<>();
            UserTitbits ub = new UserTitbits();
            ub.setUserTitbitId(-1);
            ub.setId(-1);
            ub.setMarkId(-1);
            ub.setDescription(((FragmentActivity) this.getContext()).getResources().getString(R.string.tb_notitbitfound));
			selectedTitbits.add(ub);
		}

		for(UserTitbits userTitbit: userTitbits){
			// A titbit is added once for each matching entry in conceptIds. For example,
			// conceptIds {4, 7} keeps titbits of concept 4 or 7, while {4, 4} would add each
			// concept-4 titbit twice.
			for(int i=0; i< this.conceptIds.length; i++){
				if(userTitbit.getConceptId() == this.conceptIds[i]){
					selectedTitbits.add(userTitbit);
				}
			}
		}
		// All selected titbits go into a single TITBITS revision, so concept mode shows exactly
		// one page.
		List<UserRevision> userRevisions = new ArrayList<>();

		UserRevision userRevision = new UserRevision();
		userRevision.setRevisionType(RevisionType.TITBITS);
		userRevision.setValue(selectedTitbits);
		userRevisions.add(userRevision);
		MainRevisionPagerAdapter mainRevisionPagerAdapter = new MainRevisionPagerAdapter(this.getChildFragmentManager(), userRevisions);
		this.viewPager.setAdapter(mainRevisionPagerAdapter);
	}

	private void fetchRevision(){
		// Masks the screen before the request; renderUI sends the matching unmask when the
		// GET_REVISION data arrives.
		LearningUtil.broadCastMaskAction( this.getContext());
		// For example, chapterId 12 gives "/learning/api/content/revisions?chapterId=12".
		String fetchRevisionURL = String.format("/learning/api/content/revisions?chapterId=%d", this.chapterId);
		BaseCallback callback = CallbackFactory.getCallback(this.getContext(),
				CallbackAction.GET_REVISION);
		ContentClient client = new ContentClient(this.getContext());
		client.fetchRevision(fetchRevisionURL, callback);
	}

	private void fetchConceptRevision(){
		LearningUtil.broadCastMaskAction((FragmentActivity)this.getContext());
		UserContentClient aUserContentClient = new UserContentClient((FragmentActivity)this.getContext());
		BaseCallback anUserChapterCallback = CallbackFactory.getCallback(
				(FragmentActivity) this.getContext(), CallbackAction.CHAPTER_TITBITS);

		Bundle conceptBundle = new Bundle();
		// The chapter name travels with the callback as the extra parameter "chap_name".
		conceptBundle.putString("chap_name", this.chapterName);
		anUserChapterCallback.setExtraParams(conceptBundle);
		aUserContentClient.getChapterTitbits(anUserChapterCallback, this.chapterId);
	}

	public int getChapterId() {
		return this.chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int[] getConceptIds() {
		return this.conceptIds;
	}

	public void setConceptIds(int[] conceptIds) {
		this.conceptIds = conceptIds;
	}

	public int getRevisionBy() {
		return this.revisionBy;
	}

	public void setRevisionBy(int revisionBy) {
		this.revisionBy = revisionBy;
	}

	public String getChapterName() {
		return this.chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	/**
	 * Turns the revisions JSON array into pager entries in array order. TITBITS and CHAPTERMARKERS
	 * each become one page holding the whole list, while SOLVEDEXAMPLES, PREVQUEPAPERS and
	 * REVISIONCONTENT become one page per item. For example, an array with a list of three titbits
	 * and a list of two solved examples yields three pages: one titbit page and two example pages.
	 */
	private List<UserRevision> getUserRevisions(String json){
		JsonArray revisionArray = JsonUtils.fromJson(json, new TypeToken<JsonArray>(){}.getType());

		List<UserRevision> resultUserRevisions = new ArrayList<>();

		for(int i=0; i < revisionArray.size(); i++){
			JsonObject resultObject = revisionArray.get(i).getAsJsonObject();
			String revisionTypeStr = resultObject.get("revisionType").getAsString();
			// toString keeps the value as raw JSON, so it can be parsed again into the list type
			// that matches revisionType.
			String contentStr = resultObject.get("value").toString();

			// valueOf throws IllegalArgumentException for a type name not in RevisionType, which
			// aborts the whole parse.
			RevisionType revisionType = RevisionType.valueOf(revisionTypeStr);

			switch (revisionType){
				case TITBITS:
					List<UserTitbits> userTitbits = JsonUtils.fromJson(contentStr, new TypeToken<List<UserTitbits>>(){}.getType());
					UserRevision uc = new UserRevision<UserTitbits>();
					uc.setRevisionType(RevisionType.TITBITS);
					uc.setValue(userTitbits);
					resultUserRevisions.add(uc);
					break;
                case CHAPTERMARKERS:
                    List<UserChapterMarkedText> userMarkers = JsonUtils.fromJson(contentStr, new TypeToken<List<UserChapterMarkedText>>(){}.getType());
                    UserRevision um = new UserRevision<UserChapterMarkedText>();
                    um.setRevisionType(RevisionType.CHAPTERMARKERS);
                    um.setValue(userMarkers);
					resultUserRevisions.add(um);
                    break;
				case SOLVEDEXAMPLES:
					List<SPRContent> sprContents = JsonUtils.fromJson(contentStr, new TypeToken<List<SPRContent>>(){}.getType());
					for(SPRContent spr : sprContents){
						UserRevision ur = new UserRevision<SPRContent>();
						ur.setRevisionType(RevisionType.SOLVEDEXAMPLES);
						ur.setValue(spr);
						resultUserRevisions.add(ur);
					}
					break;
				case PREVQUEPAPERS:
					sprContents = JsonUtils.fromJson(contentStr, new TypeToken<List<SPRContent>>(){}.getType());
					for(SPRContent spr : sprContents){
						UserRevision ur = new UserRevision<SPRContent>();
						ur.setRevisionType(RevisionType.PREVQUEPAPERS);
						ur.setValue(spr);
						resultUserRevisions.add(ur);
					}
					break;
				case REVISIONCONTENT:
					sprContents = JsonUtils.fromJson(contentStr, new TypeToken<List<SPRContent>>(){}.getType());
					for(SPRContent spr : sprContents){
						UserRevision ur = new UserRevision<SPRContent>();
						ur.setRevisionType(RevisionType.REVISIONCONTENT);
						ur.setValue(spr);
						resultUserRevisions.add(ur);
					}
					break;
			}
		}
		return resultUserRevisions;
	}

}
