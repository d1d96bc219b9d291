/*
 * Lists an event's case-study questions in a horizontal, snapping list and gathers the user's
 * chosen answers. Creating the view registers a FETCH_QUESTION_LIST receiver, and binding the
 * views requests the user's case study. renderUI parses the reply, builds the adapter, seeds its
 * question-to-answer map from saved answers and reports the case study's status to the listener,
 * or null when there are no questions. saveQuestionAnswerDetails later turns the adapter's map
 * back into answer models on that same case-study model. The event model and the listener have to
 * be set before the view is created, because the fetch and the render use them.
 */
package com.calsara.learning.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.ClassroomCaseStudyQuestionRVAdapter;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.ContentClient;
import com.calsara.learning.model.EventCaseStudyModel;
import com.calsara.learning.model.UserCaseStudyModel;
import com.calsara.learning.model.UserCaseStudyResultModel;
import com.calsara.learning.recievers.LiveEventReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class QuestionListFragment extends BaseFragment {

	private EventCaseStudyModel eventCaseStudyModel;
	private ClassroomCaseStudyQuestionRVAdapter classroomCaseStudyRVAdapter;
	private RecyclerView rvCaseStudyQuestions;
	private TextView noQuestions;
	private GetQuestionsListner getQuestionsListner;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Registers only when no receiver exists, so creating the view again while one is held
		// does not add a second.
		if (getReceiver() == null) {
			registerReceiver(new LiveEventReceiver(this, getContext()), CallbackAction.FETCH_QUESTION_LIST.name());
		}
		return createLayoutView(R.layout.question_list,inflater, container);
	}

	@Override
	public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View rootView) {
		rvCaseStudyQuestions = (RecyclerView) rootView.findViewById(R.id.rv_case_study_questions);
		noQuestions = (TextView) rootView.findViewById(R.id.no_questions);
		// The fetch starts only after both views are found, since renderUI writes to them.
		fetchQuestions();
	}

	/**
	 * Needs the adapter built by renderUI; the answers are written to the model and nothing is
	 * sent from here.
	 */
	public void saveQuestionAnswerDetails() {
		List<UserCaseStudyResultModel> caseStudyQuestionResults = new ArrayList<>();
		UserCaseStudyModel userCaseStudyModel = classroomCaseStudyRVAdapter.getModel();
		// Saves nothing when the adapter's model belongs to another case study; for example, event
		// case study 7 against model case study 9 returns at once.
		if(!eventCaseStudyModel.getCaseStudyId().equals(userCaseStudyModel.getCaseStudy().getId()))
			return;
		Map<Integer, Integer> questionAnswerMap = classroomCaseStudyRVAdapter.getQuestionAnswerMap();
		// Each answered question becomes one result with a one-element options list: the map
		// {12=40} gives question 12 with options [40].
		for (Integer questionId : questionAnswerMap.keySet()) {
			Integer selectedAnswerId = questionAnswerMap.get(questionId);
			UserCaseStudyResultModel caseStudyQuestionResult = new UserCaseStudyResultModel();
			caseStudyQuestionResult.setQuestionId(questionId);
			List<Integer> options = new ArrayList<>(Arrays.asList(selectedAnswerId));
			caseStudyQuestionResult.setOptions(options);
			caseStudyQuestionResults.add(caseStudyQuestionResult);
		}
		// Replaces any answers the model held, including those loaded in renderUI.
		userCaseStudyModel.setAnswers(caseStudyQuestionResults);
	}

	@Override
	public void renderUI(String response, String action) {
		// Unmasks before parsing so the mask from fetchQuestions is cleared on every reply.
		LearningUtil.broadCastUnMaskAction(getContext());
		CallbackAction callbackAction = CallbackAction.valueOf(action);
		switch (callbackAction) {
			case FETCH_QUESTION_LIST:
				UserCaseStudyModel userCaseStudy = JsonUtils.fromJson(response, new TypeToken<UserCaseStudyModel>() {}.getType());
				// A missing case study, or a null or empty question list, shows the empty message
				// and reports a null status; any earlier adapter stays in place.
				if (userCaseStudy == null ||(( userCaseStudy.getCaseStudy().getQuestions() == null)) || userCaseStudy.getCaseStudy().getQuestions().isEmpty()) {
					LearningUtil.showViews(noQuestions);
					getQuestionsListner.getQuestionUpdate(null);
					break;
				}
				classroomCaseStudyRVAdapter = new ClassroomCaseStudyQuestionRVAdapter(getContext(), userCaseStudy);
				Map<Integer, Integer> questionAnswerMap = classroomCaseStudyRVAdapter.getQuestionAnswerMap();
				List<UserCaseStudyResultModel> answers = userCaseStudy.getAnswers();
				if(answers!=null) {
					for(UserCaseStudyResultModel answerDetails : answers) {
						// Only the first option of each saved answer is kept, which matches the
						// one-element lists that saveQuestionAnswerDetails writes.
						questionAnswerMap.put(answerDetails.getQuestionId(),(Integer)answerDetails.getOptions().get(0));
					}
					classroomCaseStudyRVAdapter.setQuestionAnswerMap(questionAnswerMap);
				}
				LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
				rvCaseStudyQuestions.setLayoutManager(llm);
				LinearSnapHelper helper = new LinearSnapHelper();
				// SnapHelper.attachToRecyclerView throws IllegalStateException when another fling
				// listener is set, so a second render keeps the helper from the first one.
				if (rvCaseStudyQuestions.getOnFlingListener() == null) {
					helper.attachToRecyclerView(rvCaseStudyQuestions);
				}
				rvCaseStudyQuestions.setClipToPadding(false);
				ViewCompat.setNestedScrollingEnabled(rvCaseStudyQuestions, false);
				rvCaseStudyQuestions.setAdapter(classroomCaseStudyRVAdapter);
				// Status is reported only after the adapter is set, so the listener can rely on
				// the list being filled.
				getQuestionsListner.getQuestionUpdate(userCaseStudy.getStatus());
				break;
		}
	}

	private void fetchQuestions() {
		// Masks the screen until renderUI receives the reply.
		LearningUtil.broadCastMaskAction(getContext());
		new ContentClient(getContext()).getUserCaseStudy(eventCaseStudyModel,
				new DefaultCallback(getContext(), CallbackAction.FETCH_QUESTION_LIST));
	}

	@Override
	public void setTitle() {

	}

	public EventCaseStudyModel getEventCaseStudyModel() {
		return eventCaseStudyModel;
	}

	public void setEventCaseStudyModel(EventCaseStudyModel eventCaseStudyModel) {
		this.eventCaseStudyModel = eventCaseStudyModel;
	}

	public ClassroomCaseStudyQuestionRVAdapter getClassroomCaseStudyRVAdapter() {
		return classroomCaseStudyRVAdapter;
	}

	public void setClassroomCaseStudyRVAdapter(ClassroomCaseStudyQuestionRVAdapter classroomCaseStudyRVAdapter) {
		this.classroomCaseStudyRVAdapter = classroomCaseStudyRVAdapter;
	}

	/**
	 * Implemented by the host to learn the case study's status once questions are loaded; status
	 * is null when there are none.
	 */
	interface GetQuestionsListner {
		void getQuestionUpdate(Integer status);
	}

	public void setGetQuestionsListner(GetQuestionsListner getQuestionsListner) {
		this.getQuestionsListner = getQuestionsListner;
	}
}
