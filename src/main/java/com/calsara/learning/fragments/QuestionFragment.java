/*
 * Shows one test question in a fragment, drawing it through a QuestionMathView whose page script
 * calls back into the fragment over a bridge named "qapp". Selections and typed answers are
 * written into a SparseArray keyed by question id that the caller hands in and keeps reading, so
 * edits here are visible to the caller. The caller must set the question, the answer map and the
 * readOnly/showAnswers flags before the view is created; with no question an error message view is
 * returned instead. Solutions arrive asynchronously: fetchSolution registers a ContentReceiver,
 * and renderUI draws the response and unregisters it. Helpers that build checkbox or radio rows
 * and an answer-check panel read and update the same map.
 */
package com.calsara.learning.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calsara.learning.R;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.client.CommonsClient;
import com.calsara.learning.components.ExtMathView;
import com.calsara.learning.components.QuestionMathView;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.model.Option;
import com.calsara.learning.model.Question;
import com.calsara.learning.model.UserTestAnswer;
import com.calsara.learning.recievers.ContentReceiver;
import com.calsara.learning.tasks.DownLoadImageTask;
import com.calsara.learning.util.BitmapUtils;
import com.calsara.learning.util.LearningUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuestionFragment extends BaseFragment {

	/**
	 * When null, onCreateView shows the error message instead of the question layout.
	 */
	private Question question;
	/**
	 * Answers keyed by question id; the caller's map object is stored and updated in place, not
	 * copied.
	 */
	private SparseArray<UserTestAnswer> userAnswerMap;
	/**
	 * Decoded question image kept across view recreation, so renderQuestionImage decodes or
	 * downloads only once per fragment instance.
	 */
	private Bitmap qBitMap;
	private static int id = -1;
	private boolean readOnly;
	private boolean showAnswers;
	private ImageView questionImage;
	private EditText answerText = null;
	private TextView questionText;
	private ExtMathView questionMVText;
	private Button checkSolutionBtn;
	private LinearLayout questionOptions;
	/**
	 * A value of -1 selects the default "no questions in test" message in onCreateView.
	 */
	private int errorStringId = -1;
	private TextView questionNum;
	private QuestionSolutionFragment solutionFragment = null;
	private QuestionMathView questionMathView = null;
	/**
	 * Filled in initializeUIComponents and read by every ExtMathView built afterwards, so option
	 * and answer views must be built after that call.
	 */
	private String cssClass;
	private boolean hideQuestionHeader;

	public QuestionFragment() {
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

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The error layout is inflated unattached and only its TextView is returned, with
		// errorStringId choosing the message text.
		if (question == null) {
			View layoutView = inflater.inflate(R.layout.fragment_error, container,
					false);
			TextView error = (TextView)layoutView.findViewById(R.id.errId);
			if (errorStringId == -1) {
				error.setText(getResources().getText(R.string.err_no_questions_in_test));	
			}else {
				error.setText(getResources().getText(errorStringId));
			}
			return error;
		} else {
			return createLayoutView(R.layout.fragment_questions, inflater, container);	
		}

	}

	@Override
	public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View layoutView) {
		// Computed first because the math views built later for options and answers read it.
		this.cssClass = LearningUtil.getCssClassForText(getActivity());
		ViewCompat.setNestedScrollingEnabled(layoutView, true);
		if(isHideQuestionHeader()){
			((LinearLayout)layoutView.findViewById(R.id.questionHeaderLayout)).setVisibility(View.GONE);
		}
		// The question number is optional; without a "q_num" argument the number view is left as
		// the layout defines it.
		int queNum = -1;
		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("q_num")) {
				queNum = args.getInt("q_num");
				questionNum = (TextView)layoutView.findViewById(R.id.queNum);
				questionNum.setText(String.valueOf(queNum));
			}
		}

		renderQuestionImage(container, layoutView);

		String description = question.getDescription();
		questionMathView = (QuestionMathView) layoutView.findViewById(R.id.mathViewQuestion);
		// The question is always drawn through the math view; the plain text view stays hidden.
		LearningUtil.showViews(questionMathView);
		LearningUtil.hideViews(layoutView.findViewById(R.id.textViewQuestion));
		// "qapp" is the name the page script calls; every method it may call is on
		// QuestionJavaScriptInterface below.
		questionMathView.setJavascriptInterface(new QuestionJavaScriptInterface(getContext()), "qapp");

		// Passing userAnswerMap lets the page restore earlier selections when the view is rebuilt,
		// and readOnly/showAnswers control what the page allows and shows.
		LearningUtil.renderQuestionMathView(getContext(), questionMathView, question, readOnly,
				showAnswers, userAnswerMap);
	}


	@Override
	public void renderUI(String actionResponse, String action){
		// valueOf throws IllegalArgumentException for a name that is not a CallbackAction
		// constant.
		CallbackAction actionName = CallbackAction.valueOf(action);
		switch (actionName) {
			case GET_QUESTION_SOLUTION:
				LearningUtil.renderQuestionSolution(getContext(), actionResponse, questionMathView);
				// Unregistering after the first solution pairs each fetchSolution registration
				// with exactly one response.
				unregisterReceiver();
				break;
			default:
				break;
		}
	}

	/**
	 * The image is looked up under "Question_Images/<actualQId>" with the file name "q_image",
	 * sampled to at least 200dp in both directions.
	 */
	private void renderQuestionImage(ViewGroup container, View layoutView) {
		String url = question.getImageUrl();
		if (!LearningUtil.isEmpty(url)) {
			int minWidth = (int) LearningUtil.convertDpToPixel(200.0F, getContext());
			int minHeight = (int) LearningUtil.convertDpToPixel(200.0F, getContext());
			String relFilePath = "Question_Images" + File.separator + question.getActualQId();
			questionImage = (ImageView)layoutView.findViewById(R.id.questionImgId);
			questionImage.setMinimumHeight(minHeight);
			questionImage.setVisibility(View.VISIBLE);
			// Order of lookup: cached bitmap, then the file on disk, then a download of the URL
			// into that same path, which later loads find on disk.
			if (qBitMap == null) {
				qBitMap = BitmapUtils.getSampledBitmapFromFile(container.getContext(), relFilePath, 
						"q_image", minWidth, minHeight);
				if (qBitMap == null) {
					// The image view is handed to the task, so the image is not set here when the
					// file is missing.
					DownLoadImageTask dwl = new DownLoadImageTask(container.getContext(),
							url, relFilePath, "q_image", questionImage);
					dwl.execute(new Void[0]);
				}else {
					questionImage.setImageBitmap(qBitMap);
				}
			}else {
				questionImage.setImageBitmap(qBitMap);
			}
		}
	}

	public EditText getAnswerText() {
		return answerText;
	}

	/**
	 * Adds one row per option in the set's iteration order, each preselected from the answer
	 * already stored for this question.
	 */
	private void createOptionsView(Set<Option> options, View layoutView, UserTestFragment.ButtonType buttonType, 
			View.OnClickListener listener, ViewGroup buttonLayout) {
		final UserTestAnswer ans = userAnswerMap.get(question.getId());
		for (Option option : options) {
			View optionView = createCheckboxOrRadioButtonLayout(layoutView.getContext(), 
					option, buttonType, listener, ans);
			buttonLayout.addView((LinearLayout)optionView);
		}
	}

	/**
	 * Does nothing unless showAnswers is set; it compares the correct option ids with the user's
	 * as sets, so order and duplicates are ignored, e.g. correct [3,5] and chosen [5,3] count as
	 * right.
	 */
	private void displayAnswer() {
		if (showAnswers) {
			List ansList = LearningUtil.getRightOptions(question);
			UserTestAnswer ans = userAnswerMap.get(question.getId());
			// A missing answer and an empty option list are treated the same: shown as wrong, with
			// the "your answer" text hidden.
			boolean noAns = ans == null || ans.getOptions().size() == 0;
			boolean isRight = false; 
			if (!noAns) {
				List ansSelections = ans.getOptions();
				isRight = new HashSet<>(ansList)
						.equals(new HashSet<>(ansSelections));
			}
			ViewGroup parentLayout = (ViewGroup) getLayoutView().findViewById(R.id.questionLayout);
			ViewCompat.setNestedScrollingEnabled(parentLayout, true);
			LayoutInflater inflater = getLayoutInflater();
			if (isRight) {
				// Passing parentLayout as root attaches the inflated panel to questionLayout, and
				// the returned view is that parent, so later lookups search within it.
				View childView = inflater.inflate(R.layout.fragment_answer_check, parentLayout);
				childView.findViewById(R.id.rightAnsLayoutId).setVisibility(View.VISIBLE);
			}else {
				View childView = inflater.inflate(R.layout.fragment_answer_check, parentLayout);
				childView.findViewById(R.id.wrongAnsLayoutId).setVisibility(View.VISIBLE);
				if(noAns){
					childView.findViewById(R.id.wrongAnsText).setVisibility(View.GONE);
				}
				// Joins the descriptions of options with isCorrect == 1, e.g. "A" and "B" give "A,
				// B, " before trimming.
				StringBuilder sb = new StringBuilder();
				for (Option opt : question.getOptions()) {
					if (opt.getIsCorrect() == 1) {
						sb.append(opt.getDescription()).append(", ");
					}
				}
				//trim the trailing ", "
				if (sb.length() > 0) {
					// Drops the last two characters, turning "A, B, " into "A, B"; the length
					// check keeps an empty builder from a negative delete.
					sb.delete(sb.length()-2, sb.length());
				}
				String reqOptions = sb.toString();
				// Text with a formula goes to the math view and the plain view is hidden;
				// otherwise the reverse, so exactly one of them shows.
				if (LearningUtil.hasFormula(reqOptions)) {
					ExtMathView mathView = (ExtMathView) childView.findViewById(R.id.mvRightOptionsId);
					mathView.setCssClassValue(cssClass);
					mathView.setCssStyleValue("color:#516395");
					// Sets MathJax to read TeX with $...$ as inline math, render as HTML-CSS with
					// TeX fonts, hide the math menu and use no processing delays.
					mathView.config("MathJax.Hub.Config({ jax: [\"input/TeX\",\"output/HTML-CSS\"],tex2jax: { inlineMath: [['$','$']],preview: 'none'}, SVG: {\n   preferredFont:\"TeX\"  }, \"HTML-CSS\" : {   preferredFont:\"TeX\", fonts: [\"TeX\"], imageFont:null },showMathMenu : false, })\nMathJax.Hub.processSectionDelay = 0\nMathJax.Hub.processUpdateTime = 0\nMathJax.Hub.processUpdateDelay = 0");
					mathView.setText(reqOptions);
					((TextView)childView.findViewById(R.id.rightOptionsId)).setVisibility(View.GONE);
				} else {
					((TextView)childView.findViewById(R.id.rightOptionsId)).setText(sb.toString());
					ExtMathView mathView = (ExtMathView) childView.findViewById(R.id.mvRightOptionsId);
					mathView.setVisibility(View.GONE);
				}

			}
		}
	}

	/**
	 * replace keeps at most one solution child under the QuestionSolution tag on repeated calls,
	 * and leaving it off the back stack means Back does not remove it.
	 */
	public void showSolution(){
		LearningUtil.showViews(getLayoutView().findViewById(R.id.questionSolutionLayout));
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		QuestionSolutionFragment solution = new QuestionSolutionFragment();
		solution.setQuestion(question);
		transaction.replace(R.id.questionSolutionLayout, solution, Tag.QuestionSolution.name());
		transaction.disallowAddToBackStack();
		transaction.commit();
	}

	public void hideSolution(){
	}

	public void fetchSolution(){
		// The receiver is registered before the request is sent so the response cannot arrive
		// while nothing is listening; renderUI unregisters it.
		registerReceiver(new ContentReceiver(this, getContext()),CallbackAction.GET_QUESTION_SOLUTION.name());
		LearningUtil.fetchQuestionSolution((FragmentActivity)getContext(), question);
	}

	@NonNull
	private View.OnClickListener getOptionsClickListener(final boolean hasMultiAns) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompoundButton button = (CompoundButton) v;
				int optionId = button.getId();
				boolean selState = button.isChecked();
				updateUserAnswer(optionId, selState, hasMultiAns);
			}
		};
	}

	/**
	 * The first selection creates the answer holding that option; after that, single-answer mode
	 * replaces the list, and multi-answer mode adds on check and removes on uncheck, e.g. [2,4]
	 * and unchecking 4 gives [2].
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
		} else {
			if (!hasMultiAns) {
				userAns.getOptions().clear();
				userAns.getOptions().add(Integer.valueOf(optionId));
			} else if (selState) {
				userAns.getOptions().add(Integer.valueOf(optionId));
			}else {
				// Integer.valueOf makes this remove by value, not by list index.
				userAns.getOptions().remove(Integer.valueOf(optionId));
			}
		}
	}

	private CompoundButton createCheckBoxOrRadioButton(Context context, 
			Option option, UserTestFragment.ButtonType type, View.OnClickListener listener, 
			UserTestAnswer ans) {
		boolean isSelected = false;
		CompoundButton compoundButton;
		// Any type other than CHECKBOX yields a RadioButton.
		if (type == UserTestFragment.ButtonType.CHECKBOX) {
			compoundButton = new CheckBox(context);
		}else {
			compoundButton = new RadioButton(context);
		}
		if (ans != null) {
			isSelected = ans.getOptions().contains(option.getId());
		}
		// The option id becomes the view id so click listeners can recover which option was
		// touched.
		compoundButton.setId(option.getId());
		compoundButton.setOnClickListener(listener);
		LearningUtil.setScaleXY(compoundButton);
		compoundButton.setChecked(isSelected);
		LinearLayout.LayoutParams layoutParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins here are raw pixels, not dp.
		layoutParams.setMargins(0, 40, 0, 0);
		compoundButton.setLayoutParams(layoutParams);
		// In read-only mode the stored selection still shows but cannot be changed.
		if (readOnly) {
			compoundButton.setEnabled(false);
		}

		return compoundButton;
	}

	/**
	 * Builds a horizontal row with the button first and the description after it.
	 */
	private View createCheckboxOrRadioButtonLayout(Context context, 
			Option option, UserTestFragment.ButtonType type, View.OnClickListener listener, 
			UserTestAnswer ans) {
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		final CompoundButton compoundButton = 
				createCheckBoxOrRadioButton(context, option, type, listener, ans);
		linearLayout.addView(compoundButton);
		// A tap anywhere on the row is forwarded to the button, so the option toggles and its
		// listener fires as if the button itself were tapped.
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				compoundButton.performClick();
				linearLayout.getChildAt(1);
			}
		});

		String optionDescStr = option.getDescription();
		// Descriptions with a formula go to an ExtMathView; others go to a TextView with a
		// trailing newline added.
		if (LearningUtil.hasFormula(optionDescStr)) {
			ExtMathView mathView = new ExtMathView(context,null);
			LinearLayout.LayoutParams layoutParams = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(20, 40, 0, 0);
			mathView.setLayoutParams(layoutParams);
			mathView.setCssClassValue(cssClass);
			mathView.config("MathJax.Hub.Config({ jax: [\"input/TeX\",\"output/HTML-CSS\"],tex2jax: { inlineMath: [['$','$']],preview: 'none'}, SVG: {\n   preferredFont:\"TeX\"  }, \"HTML-CSS\" : {   preferredFont:\"TeX\", fonts: [\"TeX\"], imageFont:null },showMathMenu : false, })\nMathJax.Hub.processSectionDelay = 0\nMathJax.Hub.processUpdateTime = 0\nMathJax.Hub.processUpdateDelay = 0");
			mathView.setText(optionDescStr);
			linearLayout.addView(mathView);
		} else {
			TextView textView = new TextView(context);
			LinearLayout.LayoutParams layoutParams = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(20, 40, 0, 0);
			textView.setLayoutParams(layoutParams);
			textView.setText(optionDescStr+"\n");
			textView.setTextSize(LearningUtil.getDimension(context, R.dimen.fragment_questions_question_text_size));
			linearLayout.addView(textView);
		}

		return linearLayout;
	}

	/**
	 * Page script calls these methods through the "qapp" bridge; WebView runs such calls on a
	 * thread other than the UI thread.
	 */
	class QuestionJavaScriptInterface {
		private Context ctx;

		public QuestionJavaScriptInterface(Context ctx) {
			this.ctx = ctx;
		}

		@JavascriptInterface
		public void makeToast(String message, boolean lengthLong) {
			Toast.makeText(ctx, message, (lengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
		}

		@JavascriptInterface
		public void updateUserAnswer(String optionIdStr, boolean selState) {
			// A non-numeric id string makes parseInt throw NumberFormatException.
			int optionId = Integer.parseInt(optionIdStr);
			// Always single-answer, so each call from the page replaces the stored selection with
			// this option.
			final boolean hasMultiAns = false;
			QuestionFragment.this.updateUserAnswer(optionId, selState, hasMultiAns);
		}

		@JavascriptInterface
		public void getSolution() {
			QuestionFragment.this.fetchSolution();
		}

		@JavascriptInterface
		public void reload(String optionIdStr){
			// Sends the given string to the server through CommonsClient.postError.
			CommonsClient client = new CommonsClient(getContext());
			client.postError(optionIdStr, null);
		}
	}

	@Override
	public void setTitle() {
	}

	public int getErrorStringId() {
		return errorStringId;
	}

	public void setErrorStringId(int errorStringId) {
		this.errorStringId = errorStringId;
	}

	/**
	 * Runs the page's markReadOnly function; questionMathView is only set once
	 * initializeUIComponents has run.
	 */
	public void markReadOnly() {
		questionMathView.loadUrl("javascript:markReadOnly()");
	}
	
	/**
	 * Stores a free-text answer; text that LearningUtil.isEmpty reports as empty means no answer,
	 * so clearing the field removes an existing entry and an empty field with no entry adds
	 * nothing.
	 */
	public void insertOrUpdateAnswer(View view){
		String strAns =((EditText)view).getText().toString();
		if(LearningUtil.isEmpty(strAns)){
			strAns = null;
		}
		UserTestAnswer ans = userAnswerMap.get(question.getId());
		if (ans == null) {
			if(strAns != null){
				ans = new UserTestAnswer();
				ans.setQuestionId(question.getId());
				ans.setAnswer(strAns);
				userAnswerMap.put(question.getId(), ans);
			}
		}else{
			if(strAns == null){
				userAnswerMap.remove(question.getId());
			}else{
				ans.setAnswer(strAns);
			}
		}
	}

	public boolean isHideQuestionHeader() {
		return hideQuestionHeader;
	}

	public void setHideQuestionHeader(boolean hideQuestionHeader) {
		this.hideQuestionHeader = hideQuestionHeader;
	}

}
