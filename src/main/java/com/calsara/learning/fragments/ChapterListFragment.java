/*
 * Shows one subject's chapters with an aggregate progress header, and turns broadcast results into
 * analysis, titbits and insight popups. onCreateView restores the subject id and name, inflates
 * the layout and registers a ChapterReceiver for four action names. renderUI dispatches on those
 * names to a render method and then broadcasts an unmask. The fetch methods broadcast a mask
 * before calling TestClient, so mask and unmask bracket each request. The subject list is read
 * from shared preferences under "usr_subs", and the header percentage is computed from the sum of
 * the chapter test counts.
 */
package com.calsara.learning.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.TooltipCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.ChapterListAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.TestClient;
import com.calsara.learning.listeners.ContextMenuItemClickListener;
import com.calsara.learning.menu.MyPalContextMenu;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.ChapterAnalysis;
import com.calsara.learning.model.ContextMenuModel;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.SubjectAnalysis;
import com.calsara.learning.model.SubjectInsight;
import com.calsara.learning.model.UserTitbits;
import com.calsara.learning.recievers.ChapterReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChapterListFragment extends BaseFragment {

	private int subjectId;
	private TextView tvSubjectName;
	private TextView tvSubTestsTakenRatio;
	private TextView tvSubTestsTakenPct;
	private ProgressBar pgSubProgressBar;
	private ImageView subIconImg;
	/**
	 * Created once per onCreateView and handed to BaseFragment's registerReceiver.
	 */
	private BroadcastReceiver receiver = null;
	private ChapterListAdapter chapterListAdapter = null;
	private String subjectName;
	/**
	 * Percentage of tests taken for the subject, 0 to 100, set at the end of renderChapterList.
	 */
	private int subProPrc;
	private MyPalContextMenu myPalContextMenu;
	/**
	 * Saved in onAttach and used for broadcasts, preference reads and casts to Activity, so those
	 * methods need the fragment to be attached.
	 */
	private Context context;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Must run before the receiver is built, because the receiver gets the subject id and name
		// as they stand at that moment.
		readSavedInstanceState(savedInstanceState);
		View view = super.createLayoutView(R.layout.fragment_chapterlist, inflater, container);
		// subjectId and subProPrc are ints passed by value, so later calls to setSubProPrc or
		// setSubjectId do not change what this receiver was given.
		receiver = new ChapterReceiver(this, context, getSubjectId(), getSubjectName(),getSubProPrc());
		// These four strings must match the names compared in renderUI; an action registered here
		// but missing there is ignored.
		super.registerReceiver(receiver, "SUBJECT_ANALYSIS_ACTION", 
									"CHAPTER_INSIGHT_ACTION", 
									"CHAPTER_SUB_TEST_ANALYSIS_ACTION",
									"CHAPTER_TITBITS_ACTION" );
		return view;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// subProPrc is not saved because renderChapterList recomputes it from the stored subject
		// list.
		outState.putInt("subjectId", subjectId);
		outState.putString("subjectName", subjectName);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void readSavedInstanceState(Bundle savedInstanceState) {
		super.readSavedInstanceState(savedInstanceState);
		// On first creation the bundle is null and the values given through the setters are kept.
		if(savedInstanceState != null) {
			subjectId = savedInstanceState.getInt("subjectId");
			subjectName = savedInstanceState.getString("subjectName");
		}
	}

	@Override
	public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
		tvSubjectName = view.findViewById(R.id.cha_subjectNameId);
		subIconImg = view.findViewById(R.id.cha_subIconId);
		tvSubTestsTakenRatio = view.findViewById(R.id.cha_subTestsTaken);
		tvSubTestsTakenPct = view.findViewById(R.id.cha_subTestsTakenPct);
		pgSubProgressBar = view.findViewById(R.id.cl_subprogressbar);
		// A maximum of 100 lets the percentage computed in renderChapterList be used directly as
		// progress.
		pgSubProgressBar.setMax(100);
		
		tvSubjectName.setText(subjectName);
		
		Subject subject = LearningUtil.getSubject(getContext(), subjectId);
		if( null != subject ) {
			if( !LearningUtil.isEmpty(subject.getDrawableIcon())) {
				// For an icon name "algebra" this builds "@drawable/algebra_bg"; if no such
				// drawable exists, getIdentifier returns 0 and getDrawable throws
				// Resources.NotFoundException.
				String subjectIcon = "@drawable/" + subject.getDrawableIcon() + "_bg";
				int imageResource = getResources().getIdentifier(subjectIcon, null, getContext().getPackageName());
				Drawable res = getResources().getDrawable(imageResource);
				subIconImg.setImageDrawable(res);
			}else {
				// When the subject itself is not found, neither branch runs and the icon keeps its
				// layout default.
				LearningUtil.hideViews(subIconImg);
			}
		}
		
		renderChapterList(view);
	}
	
	@Override
	public void renderUI(String json, String action) {
		// Each branch broadcasts the unmask after rendering, closing the mask opened by the fetch
		// methods; an unknown action renders nothing and sends no unmask.
		if( "SUBJECT_ANALYSIS_ACTION".equals(action) ) {
			renderSubjectAnalysis(json);
			LearningUtil.broadCastUnMaskAction(context);
		} else if( "CHAPTER_SUB_TEST_ANALYSIS_ACTION".equals(action) ) {
			renderChapterSubTestAnalysis(json);
			LearningUtil.broadCastUnMaskAction(context);
		} else if( "CHAPTER_INSIGHT_ACTION".equals(action) ) {
			renderSubjectInsight();
			LearningUtil.broadCastUnMaskAction(context);
		} else if(  "CHAPTER_TITBITS_ACTION".equals(action)) {
			renderChapterTitbitsAnalysis(json);
			LearningUtil.broadCastUnMaskAction(context);
		}
	}
	
	public void renderSubjectAnalysis( String analysisJson ) {
		List<SubjectAnalysis> submissionDataList = JsonUtils.fromJson(analysisJson, new TypeToken<List<SubjectAnalysis>>() {}.getType());
		// Expects the JSON to hold at least one entry and uses only the first; an empty array
		// makes get(0) throw.
		SubjectAnalysis analysis = submissionDataList.get(0);
		SparseArray<SparseIntArray> map = LearningUtil.convertAggrStatsToMap(analysis.getAggrStats());
		AnalysisDialogFragmentWindow analysisDialogFragmentWindow = new AnalysisDialogFragmentWindow();
		analysisDialogFragmentWindow.setHeaderSuffix(subjectName);
		analysisDialogFragmentWindow.setStatsMap(map);
		// showNow commits at once; the chapter analysis dialog uses the same tag.
		analysisDialogFragmentWindow.showNow(getChildFragmentManager(), "Chapter_Analysis");
	}
	
	public void renderChapterSubTestAnalysis( String chapAnalysisJson ) {
		List<ChapterAnalysis> submissionDataList = JsonUtils.fromJson(chapAnalysisJson, new TypeToken<List<ChapterAnalysis>>() {}.getType());
		// Comes from the "chap_name" extra and may be null, in which case the dialog header gets a
		// null suffix.
		String chapterName = getChapterNameFromParams();
		SparseArray<SparseIntArray> statsMap = LearningUtil.convertAggrStatsToMap(submissionDataList.get(0).getAggrStats());
		AnalysisDialogFragmentWindow analysisDialogFragmentWindow = new AnalysisDialogFragmentWindow();
		analysisDialogFragmentWindow.setHeaderSuffix(chapterName);
		analysisDialogFragmentWindow.setStatsMap(statsMap);
		analysisDialogFragmentWindow.showNow(getChildFragmentManager(), "Chapter_Analysis");
	}
	
	public void renderChapterTitbitsAnalysis( String chapAnalysisJson ) {
		List<UserTitbits> userTitbits = JsonUtils.fromJson(chapAnalysisJson, new TypeToken<List<UserTitbits>>() {}.getType());
		String chapterName = getChapterNameFromParams();
		if( userTitbits.size() <= 0 ) {
			// placeholder entry shown when no titbits exist
			userTitbits = new ArrayList<>();
			UserTitbits tb = new UserTitbits();
			tb.setUserTitbitId(-1);
			tb.setId(-1);
			tb.setMarkId(-1);
			tb.setDescription(context.getResources().getString(R.string.tb_notitbitfound));
			userTitbits.add(tb);
		}
		// The titbits dialog receives the converted map list, never the raw list.
		List<Map<Integer, UserTitbits>> tbMap = LearningUtil.convertTitbitsToMap(userTitbits);
		TitbitsDialogFragmentWindow titbitsDialogFragmentWindow = new TitbitsDialogFragmentWindow();
		titbitsDialogFragmentWindow.setChapterName(chapterName);
		titbitsDialogFragmentWindow.setTbMap(tbMap);
		titbitsDialogFragmentWindow.showNow(getChildFragmentManager(), "Chapter_Titbits");
	}
	
	public void renderSubjectInsight( ) {
		// Assumes the attached context is a FragmentActivity; any other context makes the cast
		// throw.
		FragmentActivity activity = (FragmentActivity) context;
		SubjectInsight subjectInsight = new SubjectInsight();
		// The insight text is read from the stored "SUBJECT_INSIGHT" preference, not from the json
		// passed to renderUI, so that payload is ignored for this action.
		String insightStr = LearningUtil.getString(context, "com.learning.calsara.UserPrefrences", "SUBJECT_INSIGHT");
		subjectInsight = JsonUtils.fromJson(insightStr, new TypeToken<SubjectInsight>() {}.getType());
		LayoutInflater layoutInflater = activity.getLayoutInflater();
		View popupWindow = layoutInflater.inflate(R.layout.fragment_chapter_popup_insight, null, false);				
		TextView insightText = popupWindow.findViewById(R.id.tv_chainsight);
		insightText.setText(subjectInsight.getDescription());
		
		// Full-screen and focusable, so the popup takes input until it is dismissed.
		PopupWindow mPopupWindow = new PopupWindow(popupWindow
				 ,ViewGroup.LayoutParams.MATCH_PARENT
				 ,ViewGroup.LayoutParams.MATCH_PARENT
				 ,true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	public void renderChapterList( View view ) {
		
		Activity activity = (Activity) context;
		String subjectString = LearningUtil.getString(context, "com.learning.calsara.UserPrefrences", "usr_subs");
		List<Subject> userSubList = JsonUtils.fromJson(subjectString, new TypeToken<List<Subject>>() {}.getType());
		List<Chapter> chapterList = null;
		int testCount = 0;
		int testTakenCount = 0;
		int subject_percent = 0;
		// If no subject matches, chapterList stays null and all counts stay 0. If several subjects
		// share the id, chapterList ends up as the last match's chapters while the counts add up
		// over every match.
		for( Subject subject : userSubList ) {
			if( subject.getId() == subjectId) {
				chapterList = subject.getChapters();
				for( Chapter chapter : chapterList ) {
					testCount = testCount + chapter.getTestCount();
					testTakenCount = testTakenCount + chapter.getTestTakenCount();
				}
			}
		}
		
		// Integer division truncates: 7 taken of 9 gives 700 / 9 = 77, shown as "7/9" and "77%".
		// With no tests, the labels keep their layout text and the percentage stays 0.
		if( testCount > 0) {
			subject_percent = Math.abs(( testTakenCount * 100 )/testCount);
			String label = testTakenCount + "/" + testCount;
			tvSubTestsTakenRatio.setText(label);
			tvSubTestsTakenPct.setText( subject_percent + "%");
		}
		
		if( testTakenCount > 0 ) {
			// Uses the same formula as the percentage above; the animation below then drives
			// progress from 0 up to that same value.
			pgSubProgressBar.setProgress((testTakenCount * 100 )/testCount);
			String strTooltip = context.getString(R.string.cha_tests_count, testTakenCount,testCount);
			TooltipCompat.setTooltipText(pgSubProgressBar,strTooltip);
		}
		
		ObjectAnimator animation = ObjectAnimator.ofInt(pgSubProgressBar, "progress", 0, subject_percent); // animate from 0 up to the subject percentage
		animation.setDuration (2000); //in milliseconds
		animation.start();
		// Stored for getSubProPrc; the receiver built earlier in onCreateView does not see this
		// value.
		setSubProPrc(subject_percent);
		
		ListView listView = (ListView) view.findViewById(R.id.cl_listView);
		// The adapter gets this fragment and may get a null chapter list when the subject was not
		// found.
		chapterListAdapter = new ChapterListAdapter(this, activity, chapterList, subjectId,subjectName);
		listView.setAdapter(chapterListAdapter);
	}
	
	private void inflateAnalysis(LayoutInflater inflater, View view) {
		fetchAnalysisData();
	}
	
	private void inflateInsight(LayoutInflater inflater, View view) {
		fetchInsightData();
	}
	
	/**
	 * With a non-null root, inflate attaches the layout to the card and returns the card itself,
	 * not the inflated child.
	 */
	@SuppressWarnings("unused")
	private View inflateAnalysisWidget(LayoutInflater inflater, View view) {
		View viewWidget = null;
		CardView cardView = (CardView) view.findViewById(R.id.widget_popup_subject_analysis);
		viewWidget = inflater.inflate(R.layout.fragment_subject_test_analysis, cardView);
		return viewWidget;
	}
	
	private void fetchAnalysisData(  ) {
		// The mask broadcast comes first so the screen is covered while TestClient's request is in
		// flight; the SUBJECT_ANALYSIS_ACTION branch of renderUI sends the matching unmask.
		LearningUtil.broadCastMaskAction(context);
		TestClient testClient = new TestClient(context);
		// CallbackFactory picks the callback by action, so TEST_ANALYSIS here and SUBJECT_INSIGHT
		// in fetchInsightData decide how each response is handled.
		BaseCallback callback = CallbackFactory.getCallback(context, CallbackAction.TEST_ANALYSIS);
		testClient.fetchTestAnalysis(getSubjectId(), callback);
	}
	
	private void fetchInsightData() {
		LearningUtil.broadCastMaskAction(context);
		TestClient testClient = new TestClient(context);
		BaseCallback callback = CallbackFactory.getCallback(context, CallbackAction.SUBJECT_INSIGHT);
		testClient.fetchSubjectInsight(getSubjectId(), callback);
	}

	@Override
	public void setTitle() {
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	
	public void setSubProPrc(int subProPrc) {
		this.subProPrc = subProPrc;
	}

	public int getSubProPrc() {
		return subProPrc;
	}
	
	@Nullable
	private String getChapterNameFromParams() {
		String chapterName = null;
		Bundle bundle = getExtraParams();
		if( bundle != null ) {
			chapterName = bundle.getString("chap_name");
		}
		return chapterName;
	}

	private void createSubjectLevelMenu( View selViewWidget ) {
		// The menu is built only on the first call; later calls reuse it with the anchor view from
		// that first call and ignore the view passed in.
		if( myPalContextMenu == null ) {
			List<ContextMenuModel> menuList = new ArrayList<>();
			
			ContextMenuModel menuItem = new ContextMenuModel(getResources().getDrawable(R.drawable.ic_analysis_button), getResources().getString(R.string.cl_analysis));
			menuList.add(menuItem);
			// Choosing the analysis entry starts the same masked fetch as fetchAnalysisData, so
			// its result arrives through the registered receiver.
			menuItem.setMenuClickListener(new ContextMenuItemClickListener() {
				@Override
				public void onMenuClick(View v) {
					fetchAnalysisData();
				}
			});
			
			myPalContextMenu = new MyPalContextMenu(selViewWidget, menuList);
		}
		myPalContextMenu.showMenu();
	}
	
}
