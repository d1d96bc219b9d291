/*
 * Shows one question fetched by its numeric id and lets the rendered question ask for its
 * solution. onCreateView starts the fetch: it registers a receiver for GET_QUESTION, masks the
 * screen and requests "/questions/<id>". The reply comes back through renderUI, which unmasks,
 * parses the question, fills the level and evaluation-type labels and renders the question in the
 * math view. Script in that view can call getSolution through the "qapp" bridge, which registers a
 * second receiver and requests the solution, rendered into the same math view; each handled reply
 * unregisters the receiver.
 */
package com.calsara.learning.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.ContentClient;
import com.calsara.learning.components.QuestionMathView;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.Question;
import com.calsara.learning.recievers.ContentReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.QuestionProperties;

public class QuestionIdFragment extends BaseFragment {

	public QuestionMathView questionMathView = null;
	private Question question;
	public TextView questionNum;
	public TextView questionEvaType;
	public TextView questionLevel;
	/**
	 * Read only when the view is created, so setQuestionId has to be called before then; left
	 * unset it is 0 and the request goes to "/questions/0".
	 */
	private int questionId;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The request is sent before the layout is inflated, and renderUI writes to the view
		// fields, so it relies on those being bound by the time a reply arrives.
		fetchQuestion();
		return createLayoutView( R.layout.fragment_questionid, inflater, container);
	}

	@Override
	public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View rootView) {
		questionMathView = (QuestionMathView)rootView.findViewById(R.id.mathViewQuestion);
		questionNum = (TextView) rootView.findViewById(R.id.queNum);
		questionEvaType = (TextView) rootView.findViewById(R.id.questionEvaType);
		questionLevel = (TextView)rootView.findViewById(R.id.queLevel);
	}


	@Override
	public Tag getFragmentTag() {
		return Tag.QuestionNotification;
	}

	@Override
	public void setTitle() {

	}

	@Override
	public void renderUI(String response, String action) {
		// valueOf throws IllegalArgumentException for a name outside CallbackAction; enum
		// constants other than the two cases below are ignored.
		CallbackAction callbackAction = CallbackAction.valueOf(action);
		switch (callbackAction) {
			case GET_QUESTION:
				// Clears the mask raised in fetchQuestion whether or not a question came back.
				LearningUtil.broadCastUnMaskAction(getContext());
				if(!LearningUtil.isEmpty(response) && !LearningUtil.isNull(response)) {
					question = JsonUtils.fromJson(response, new TypeToken<Question>() {
					}.getType());
					questionLevel.setText(QuestionProperties.getAggrDiffLevel(question.getLevelId()));
					questionEvaType.setText(QuestionProperties.getEvaluationType(question.getEvaluationTypeId()));
					questionMathView.setBrowse(true);
					// Page script reaches getSolution as qapp.getSolution().
					questionMathView.setJavascriptInterface(new QuestionJavaScriptInterface(getContext()),"qapp");
					LearningUtil.renderQuestionMathView(getContext(), questionMathView, question, true, true, new SparseArray<>());
				}
				else{
					LearningUtil.showMessageDialog(getContext(),getContext().getString(R.string.question_not_exist_msg));
				}
				// The receiver handles a single reply, so a solution request has to register its
				// own, as fetchSolution does.
				unregisterReceiver();
				break;
			case GET_QUESTION_SOLUTION:
				LearningUtil.renderQuestionSolution(getContext(),response,questionMathView);
				unregisterReceiver();
				break;
		}
	}


	private void fetchQuestion() {
		// Registered before the request goes out so that the reply has a receiver waiting for it.
		registerReceiver(new ContentReceiver(this,getContext()), CallbackAction.GET_QUESTION.name());
		String url="/questions/"+questionId;
		LearningUtil.broadCastMaskAction(getContext());
		BaseCallback callback = CallbackFactory.getCallback(getContext(), CallbackAction.GET_QUESTION);
		new ContentClient(getContext()).fetchQuestion(LearningHttpClient.getAssessmentHttpClient(),url,callback);
	}
	/**
	 * Uses the question parsed in renderUI or given through setQuestion; the reply is handled by
	 * the GET_QUESTION_SOLUTION case.
	 */
	private void fetchSolution(Context context) {
		registerReceiver(new ContentReceiver(this,context), CallbackAction.GET_QUESTION_SOLUTION.name());
		LearningUtil.fetchQuestionSolution((FragmentActivity) getContext(),question);
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	/**
	 * Bridge object exposed to the math view's page; it keeps the context passed in renderUI and
	 * forwards to the outer fragment.
	 */
	class QuestionJavaScriptInterface {
		private Context context;
		private QuestionMathView questionMathView;

		public QuestionJavaScriptInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void getSolution() {
			fetchSolution(context);
		}
	}
}
