/*
 * Shows one test question entirely inside a QuestionMathView whose page script reports option
 * picks, numerical answers, "don't know" marks, solution requests, reloads and video links through
 * the "qapp" bridge. Answers go into a caller-owned SparseArray keyed by question id, while "don't
 * know" marks go into a list of actual question ids. Option and numerical changes are reported to
 * an optional OnAnswered listener along with the question number. The layout and the protected
 * fields are open to subclasses. Solutions are fetched by registering a ContentReceiver that
 * renderUI later unregisters.
 */
package com.calsara.learning.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.R;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.client.CommonsClient;
import com.calsara.learning.components.QuestionMathView;
import com.calsara.learning.model.Question;
import com.calsara.learning.model.UserTestAnswer;
import com.calsara.learning.recievers.ContentReceiver;
import com.calsara.learning.useractivity.UserActivityLogger;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionFragmentNew extends BaseFragment {

	protected Question question;
	private SparseArray<UserTestAnswer> userAnswerMap;
	private static int id = -1;
	protected boolean readOnly;
	protected boolean showAnswers;

	private int errorStringId = -1;
	private TextView questionNum;
	protected QuestionMathView questionMathView = null;
	/**
	 * Set from the "q_num" argument when present, otherwise 0, and passed to OnAnswered.
	 */
	private int queNum;
	private boolean hideQuestionHeader;
	/**
	 * Holds actual question ids (getActualQId), not the ids used as map keys.
	 */
	private List<Integer> qsnDontKnowList;
	private OnAnswered onAnswered;
	/**
	 * Only reaches the page if set before initializeUIComponents runs.
	 */
	private int testTypeId;

	public QuestionFragmentNew() {
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setShowAnswers(boolean showAnswers) {
		this.showAnswers = showAnswers;
	}

	public void setQuestion(Question question) {
		this.question = question;
	}

	public Question getQuestion() {
		return question;
	}

	public void setUserAnswerMap(SparseArray<UserTestAnswer> userAnswerMap) {
		this.userAnswerMap = userAnswerMap;
	}

	public void setQsnDontKnowList(List<Integer> qsnDontKnowList) {
		this.qsnDontKnowList = qsnDontKnowList;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		if (question == null) {
			View layoutView = inflater.inflate(R.layout.fragment_error, container,
					false);
			TextView error = (TextView) layoutView.findViewById(R.id.errId);
			if (errorStringId == -1) {
				error.setText(getResources().getText(R.string.err_no_questions_in_test));
			} else {
				error.setText(getResources().getText(errorStringId));
			}
			return error;
		} else {
			// getLayout is overridable, so a subclass may supply another layout, which still needs
			// the views looked up below.
			return createLayoutView(getLayout(), inflater, container);
		}

	}

	@Override
	public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View layoutView) {
		if (isHideQuestionHeader()) {
			((LinearLayout) layoutView.findViewById(R.id.questionHeaderLayout)).setVisibility(View.GONE);
		}
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("q_num")) {
				queNum = args.getInt("q_num");
				questionNum = (TextView) layoutView.findViewById(R.id.queNum);
				questionNum.setText(String.valueOf(queNum));
			}
		}

		questionMathView = (QuestionMathView) layoutView.findViewById(R.id.mathViewQuestion);
		// These values are handed over before rendering so the page is built with them.
		questionMathView.setQdontKnowList(qsnDontKnowList);
		questionMathView.setTestTypeId(testTypeId);
		questionMathView.setJavascriptInterface(new QuestionJavaScriptInterface(getContext()), "qapp");

		LearningUtil.renderQuestionMathView(getContext(), questionMathView, question, readOnly,
				showAnswers, userAnswerMap);
	}


	@Override
	public void renderUI(String actionResponse, String action) {
		CallbackAction actionName = CallbackAction.valueOf(action);
		switch (actionName) {
			case GET_QUESTION_SOLUTION:
				LearningUtil.renderQuestionSolution(getContext(), actionResponse, questionMathView);
				unregisterReceiver();
				break;
			default:
				break;
		}
	}

	public void fetchSolution() {
		registerReceiver(new ContentReceiver(this, getContext()), CallbackAction.GET_QUESTION_SOLUTION.name());
		LearningUtil.fetchQuestionSolution((FragmentActivity) getContext(), question);
	}

	/**
	 * Unlike QuestionFragment, single-answer mode clears the list and then adds only on selection,
	 * e.g. stored [4] with (4, false) leaves [], while multi-answer [4] with (7, true) gives
	 * [4,7].
	 */
	private void updateUserAnswer(int optionId, boolean selState, boolean hasMultiAns) {
		UserTestAnswer userAns = userAnswerMap.get(question.getId());
		if (userAns == null) {
			userAns = new UserTestAnswer();
			List<Integer> options = new ArrayList<Integer>();
			options.add(Integer.valueOf(optionId));
			userAns.setQuestionId(question.getId());
			userAns.setOptions(options);
			userAnswerMap.put(question.getId(), userAns);
			// Only when a new answer is created does choosing an option remove the question from
			// the "don't know" list.
			if (qsnDontKnowList != null && qsnDontKnowList.contains(question.getActualQId())) {
				qsnDontKnowList.remove(Integer.valueOf(question.getActualQId()));
			}
		} else {
			if (!hasMultiAns) {
				userAns.getOptions().clear();
			}
			if (selState) {
				userAns.getOptions().add(Integer.valueOf(optionId));
			} else {
				userAns.getOptions().remove(Integer.valueOf(optionId));
			}
		}
		// The listener receives the answer object after it has been updated.
		if (onAnswered != null) {
			onAnswered.onAnswered(queNum, question, userAns);
		}
	}

	/**
	 * Marking "don't know" deletes any stored answer and adds the actual id once; the list must be
	 * non-null, and no OnAnswered call is made.
	 */
	private void updateDontKnow() {
		UserTestAnswer userAns = userAnswerMap.get(question.getId());
		if (userAns != null) {
			userAnswerMap.remove(question.getId());
		}
		if (!qsnDontKnowList.contains(question.getActualQId())) {
			qsnDontKnowList.add(Integer.valueOf(question.getActualQId()));
		}
	}

	/**
	 * An invalid number only raises a toast; the given string is still stored, creating the entry
	 * if needed.
	 */
	private void updateNumericalAnswer(boolean isInvalid, String answer) {
		if (isInvalid) {
			LearningUtil.showToast(getContext(), getString(R.string.invalid_number_text));
		}
		UserTestAnswer userAns = userAnswerMap.get(question.getId());
		if (userAns == null) {
			userAns = new UserTestAnswer();
			userAns.setQuestionId(question.getId());
			userAnswerMap.put(question.getId(), userAns);
		}
		userAns.setAnswer(answer);
		if (onAnswered != null) {
			onAnswered.onAnswered(queNum, question, userAns);
		}
	}

	public void markReadOnly() {
		questionMathView.loadUrl("javascript:markReadOnly()");
	}

	public int getErrorStringId() {
		return errorStringId;
	}

	public void setErrorStringId(int errorStringId) {
		this.errorStringId = errorStringId;
	}

	public boolean isHideQuestionHeader() {
		return hideQuestionHeader;
	}

	public void setHideQuestionHeader(boolean hideQuestionHeader) {
		this.hideQuestionHeader = hideQuestionHeader;
	}

	@Override
	public void setTitle() {
	}

    public void setOnAnsweredListener(OnAnswered onAnswered) {
		this.onAnswered = onAnswered;
    }

    class QuestionJavaScriptInterface {
		private Context ctx;

		public QuestionJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		@JavascriptInterface
		public void updateUserAnswer(String optionIdStr, boolean selState) {
			int optionId = Integer.parseInt(optionIdStr);
			final boolean hasMultiAns = false;
			QuestionFragmentNew.this.updateUserAnswer(optionId, selState, hasMultiAns);
		}

		@JavascriptInterface
		public void updateDontKnow(boolean temp){
			QuestionFragmentNew.this.updateDontKnow();
		}
		@JavascriptInterface
		public void updateNumericalAnswer(boolean isInvalid, String answer){
			QuestionFragmentNew.this.updateNumericalAnswer(isInvalid, answer);
		}

		/**
		 * After requesting the solution, logs a TEST_SOL_VIEW action tagged with the question id
		 * and its chapter id.
		 */
		@JavascriptInterface
		public void getSolution() {
			QuestionFragmentNew.this.fetchSolution();
			Map<String, String> tags =  new HashMap<>();
			tags.put("queId", String.valueOf(question.getId()));
			UserActivityLogger.log(getContext(), Action.TEST_SOL_VIEW, Integer.valueOf(-1),
					Arrays.asList(new Integer[]{Integer.valueOf(question.getChapterId())}), tags);
		}

		@JavascriptInterface
		public void reload(String optionIdStr) {
			CommonsClient client = new CommonsClient(getContext());
			client.postError(optionIdStr, null);
            if(questionMathView != null){
                // WebView methods must run on the UI thread, so the cache clear and re-render are
                // posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        questionMathView.clearCache(true);
                        questionMathView.render();
                    }
                });
            }
		}

		@JavascriptInterface
        public void openVideo(String url) {
            // The fragment's context must be an Activity for this cast to succeed.
            LearningUtil.openVideoDialog((Activity) getContext(), url);
        }
	}

	protected int getLayout() {
		return R.layout.fragment_question_new;
	}

	public QuestionMathView getQuestionMathView() {
		return questionMathView;
	}

    public interface OnAnswered {
		void onAnswered(int queNum, Question question, UserTestAnswer answer);
	}

	/**
	 * Re-renders without clearing the WebView cache, unlike the bridge's reload.
	 */
	public void reloadQuestion() {
		if (questionMathView != null) {
			questionMathView.render();
		}
    }

	/**
	 * Must not be null, since it is unboxed into the int field.
	 */
	public void setTestTypeId(Integer testTypeId) {
		this.testTypeId = testTypeId;
	}
}
