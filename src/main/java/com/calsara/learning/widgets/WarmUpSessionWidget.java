/*
 * Lets the user pick a subject and a chapter, then start a warm-up test for that chapter. loadData
 * reads the subject list JSON from stored preferences and hands it to the handler's onSuccess as
 * an HTTP 200 body, so rendering follows the same path as a network-loaded widget. _renderWidget
 * fills the subject spinner, refills the chapter spinner whenever a subject is chosen, wires the
 * start button and makes the controls visible. The button builds a TestRequest for the selected
 * chapter and logs the action.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.enums.TestType;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.TestRequest;
import com.calsara.learning.useractivity.UserActivityLogger;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class WarmUpSessionWidget extends AbstractWidget {
	public WarmUpSessionWidget(Context context, String authToken, WidgetAction act, BaseFragment fragment) {
		super(context, WidgetName.WARMUP_SESSION, authToken, act, fragment);
		this.context = context;
		this.authToken = authToken;	
	}

	@Override
	public void loadData(AsyncHttpResponseHandler responseHandler) {
		// Subjects are read from the stored preferences instead of a network call
		String classSubData = LearningUtil.getPreference(context, "com.learning.calsara.UserPrefrences", "usr_subs");
		// onSuccess is called directly on the current thread, so the handler runs before loadData
		// returns.
		responseHandler.onSuccess(HttpURLConnection.HTTP_OK, null, classSubData.getBytes());
	}

	@Override
	public void _renderWidget(String resp) {
		// A null response leaves the controls at their current visibility.
		if (null == resp) {
			return;
		}
		
		Type promoteType = new TypeToken<List<Subject>>(){}.getType();
		
		List<Subject> subjectList = JsonUtils.fromJson(resp, promoteType);
		
		// Views are looked up in the activity rather than the widget container, so the context
		// must be the Activity that holds the ws_ views.
		final Activity act = (Activity)context;

		final Spinner subSpinner = (Spinner)act.findViewById(R.id.ws_subSpinner);
		
		final Spinner chapSpinner = (Spinner)act.findViewById(R.id.ws_chapSpinner);
		
		chapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Chapter chapter = (Chapter)parent.getItemAtPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
			
		});

		
		// Each Subject's text in the spinner comes from its toString, as ArrayAdapter uses for
		// plain text rows.
		ArrayAdapter<Subject> adapter = new ArrayAdapter<Subject>(context, R.layout.spinner_dropdown_item, subjectList);
		adapter.setDropDownViewResource(R.layout.special_dropdown_layout);
		subSpinner.setAdapter(adapter);
		
		
		// Selecting a subject replaces the chapter adapter with that subject's chapters, so the
		// chapter list follows the chosen subject.
		subSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Subject subject = (Subject)parent.getItemAtPosition(position);
				List<Chapter> chapters = subject.getChapters();
				
				ArrayAdapter<Chapter> chapAdapter = new ArrayAdapter<Chapter>(WarmUpSessionWidget.this.context, R.layout.spinner_dropdown_item, chapters);
				chapAdapter.setDropDownViewResource(R.layout.special_dropdown_layout);
				chapSpinner.setAdapter(chapAdapter);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		Button ws_Btn = (Button)act.findViewById(R.id.ws_Btn);
		// The button reads the chapter spinner at click time, not at render time.
		ws_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createWarmUpTest(chapSpinner);
			}
		});
		
		modifyComponentsVisibility(act, View.VISIBLE);
	}

	@Override
	public void modifyComponentsVisibility(Activity act, int visMode) {
		act.findViewById(R.id.ws_subSpinner).setVisibility(visMode);
		act.findViewById(R.id.ws_subTextView).setVisibility(visMode);
		act.findViewById(R.id.ws_chapSpinner).setVisibility(visMode);
		act.findViewById(R.id.ws_chapTextView).setVisibility(visMode);
		act.findViewById(R.id.ws_Btn).setVisibility(visMode);
	}
	
	
	/**
	 * A null selection, as when the chapter spinner has no items, ends here without creating a
	 * test.
	 */
	private void createWarmUpTest(Spinner chapterSpinner) {
		FragmentActivity activity = fragment.getActivity();
		
		Chapter selectedChapter = (Chapter)chapterSpinner.getSelectedItem();
		if (selectedChapter == null) {
			return;
		}
		int chapterId = selectedChapter.getId();
		
		// The request carries a single chapter id; answers are displayed and the test is
		// published, both flags set to 1.
		List<Integer> chapterIds = new ArrayList<>(1);
		chapterIds.add(chapterId);
		
		TestRequest testRequest = new TestRequest();
		testRequest.setChapterIds(chapterIds);
		testRequest.setTypeId(TestType.WARMUP.getType());
		testRequest.setDisplayAnswers(1);
		testRequest.setIsPublish(1);
		
		// After the test is created, NEW_WARMUP is logged with the chapter's class-subject id and
		// the same id list.
		LearningUtil.createUserTest(activity, testRequest);
		
		UserActivityLogger.log(chapterSpinner.getContext(), Action.NEW_WARMUP, selectedChapter.getClassSubjectId(), chapterIds);
		
	}

	@Override
	public String getDataURL() {
		return "/learning/api/usercontent/studentsubjects";
	}
}
