/*
 * Dashboard widget that shows one random question for a chosen subject and lets the user answer it
 * in place. getDataURL builds the request path from the saved subject id. _renderWidget turns the
 * returned question JSON into a QuestionFragment plus a subject spinner and submit, next and
 * check-solution buttons around a shared answer map. Submitting grades the picks, shows a result
 * line, posts the answer and logs the event. Next and subject changes refetch through loadData
 * after showing a progress bar. The saved subject id in preferences ties these steps together: the
 * spinner writes it, while getDataURL and the activity logs read it.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.CommonsClient;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.fragments.QuestionFragment;
import com.calsara.learning.http.WidgetAsyncResponseHandler;
import com.calsara.learning.model.Option;
import com.calsara.learning.model.Question;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.User;
import com.calsara.learning.model.UserTestAnswer;
import com.calsara.learning.useractivity.UserActivityLogger;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.AnswerTextGetter;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickQuestionWidget extends AbstractWidget {
    private static AnswerTextGetter answerTextGetter = new AnswerTextGetter();
    /**
     * Shared by every instance; id -1 is the same value getSelectedSubjectId returns when no
     * subject is saved, so that case lands on this entry.
     */
    private static Subject ALL_SUBJECTS = new Subject();
    static {
        ALL_SUBJECTS.setId(-1);
        ALL_SUBJECTS.setName("Any Subject");
    }
    /**
     * Swallows the spinner's first selection event, so restoring the saved subject neither
     * rewrites the preference nor triggers a reload.
     */
    private boolean isFirstTime = true;
    /**
     * Set after a submit; while true, subject changes only store the preference and don't reload.
     */
    private boolean inResultsView = false;

    public QuickQuestionWidget(Context context, String authToken,
                               WidgetAction widgetAction, BaseFragment fragment) {
        super(context, WidgetName.QUICK_QUESTION, authToken, widgetAction, fragment);
    }

    @Override
    public String getDataURL() {
        // With no saved subject this sends subjectId=-1, the same id the any-subject entry stores
        // when picked.
        return "/learning/api/randomquestions?subjectId=" + getSelectedSubjectId(context);
    }

    @Override
    void modifyComponentsVisibility(Activity fragmentActivity, int visibility) {
    }

    @Override
    void _renderWidget(String data) {
        FragmentActivity activity = fragment.getActivity();
        // No body means nothing to draw, so the layout is left as it is.
        if (data == null) {
            return;
        }
        // Only setup runs inside this try: bad subject or question JSON, or a missing view, lands
        // in the catch. Exceptions thrown later inside the click and selection listeners happen
        // outside it.
        try {
            String subjectList = LearningUtil.getPreference(context, "com.learning.calsara.UserPrefrences", "usr_subs");
            List<Subject> subjects = JsonUtils.fromJson(subjectList, new TypeToken<List<Subject>>() {
            }.getType());
            subjects.add(0, ALL_SUBJECTS);

            final Question question = JsonUtils.fromJson(data, new TypeToken<Question>() {
            }.getType());
            final SparseArray<UserTestAnswer> userAnswer = new SparseArray<>();
            // This local shadows the widget's own fragment field, which is why the layout and
            // activity below are reached through this.fragment and
            // QuickQuestionWidget.this.fragment.
            QuestionFragment fragment = new QuestionFragment();
            fragment.setErrorStringId(R.string.err_no_questions_in_chapter);
            fragment.setUserAnswerMap(userAnswer);
            fragment.setQuestion(question);
            fragment.setShowAnswers(false);
            fragment.setReadOnly(false);

            final View layoutView = this.fragment.getLayoutView();
            final View resultView = layoutView.findViewById(R.id.questionResultId);
            final View contentView = layoutView.findViewById(R.id.questionContentId);
            final Button submitBtn = layoutView.findViewById(R.id.questionSubmitBtnId);
            final TextView ansText = layoutView.findViewById(R.id.questionAnsId);
            final Button nextBtn = layoutView.findViewById(R.id.questionNextBtn);
            final Button checkSolBtn = layoutView.findViewById(R.id.qq_questionCheckSolBtn);
            final LinearLayout queSolLayout = layoutView.findViewById(R.id.qq_queSolLayout);

            // The check-solution listener is handed the fragment, content view and question it
            // needs to reveal this question's solution.
            checkSolBtn.setOnClickListener(new QuickQuestionClickListener(this, checkSolBtn, fragment, contentView, question));

            // A null question hides the submit button, and the submit listener also returns early
            // for it.
            if(question != null) {
                LearningUtil.showViews(contentView, submitBtn);
            } else {
                LearningUtil.hideViews(submitBtn);
            }

            LinearLayout subjectDropdownWrapper = layoutView.findViewById(R.id.qq_chapDropdownWrapper);
            Spinner spinner = LearningUtil.getSpinner(subjectDropdownWrapper);
            ArrayAdapter<Subject> subjectAdapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item_small, subjects);
            subjectAdapter.setDropDownViewResource(R.layout.special_dropdown_layout);
            spinner.setAdapter(subjectAdapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                           long id) {
                    Subject selectedSubject = (Subject) parent.getItemAtPosition(pos);
                    if (isFirstTime) {
                        isFirstTime = false;
                        return;
                    }
                    LearningUtil.storePreference(context, "com.learning.calsara.UserPrefrences",
                            "QQ_SEL_SUB_ID", String.valueOf(selectedSubject.getId()));
                    if (!inResultsView) {
                        _loadNextQuestion(QuickQuestionWidget.this.fragment.getActivity(), resultView);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Do nothing.
                }
            });
            // Preselects the saved subject; the isFirstTime guard ignores the selection event this
            // causes.
            spinner.setSelection(getSelectedSubjectPosition(activity, subjects));

            // Clears the previous question's solution area and brings back the check-solution
            // button before refetching; the cast requires the widget's context to be a
            // FragmentActivity.
            nextBtn.setOnClickListener(v -> {
                queSolLayout.removeAllViews();
                LearningUtil.hideViews(queSolLayout);
                LearningUtil.showViews(checkSolBtn);
                _loadNextQuestion((FragmentActivity) context, resultView);
            });

            submitBtn.setOnClickListener(view -> {

                if(question == null) {
                    return;
                }

                // No entry in the answer map means nothing was picked, so a prompt is shown and
                // nothing is counted, graded or sent.
                UserTestAnswer answer = userAnswer.get(question.getId());
                if (answer == null) {
                    LearningUtil.showMessageDialog(context, context.getResources().getString(R.string.select_option_text));
                    return;
                }

                // Counts submissions up to 6, then stops incrementing. When the count read is 5, a
                // B2C user without saved college details gets the college-details dialog. The
                // count is then stored as 6, so this path never offers the dialog again.
                int user_quiz_count = LearningUtil.getInt(view.getContext(), "com.learning.calsara.UserPrefrences",
                                                                                "user_quiz_count");
                if (user_quiz_count < 6) {

                    if(user_quiz_count == 5) {
                        User user = LearningUtil.getUser(view.getContext().getApplicationContext());
                        if(user.getUserDetails().isB2c() && !user.isCollegeDetailExists()) {

                            // When the save responds, the callback records the college status in
                            // preferences, closes the dialog held in dialogGetB2CUserCollegeDetail
                            // and lifts the screen mask.
                            ResponseCallback callback = new ResponseCallback() {

                                @Override
                                public void processResponse(Context context, Bundle data) {
                                    LearningUtil.updateCollegeUpdateStatusInUserPreference(context);
                                    if (dialogGetB2CUserCollegeDetail != null) {
                                        dialogGetB2CUserCollegeDetail.cancel();
                                    }
                                    LearningUtil.broadCastUnMaskAction(context);
                                }
                            };

                            dialogGetB2CUserCollegeDetail = LearningUtil.showSaveCollegeDetailDialog(context, callback);
                        }
                    }
                    LearningUtil.storePreference(context, "user_quiz_count", ++user_quiz_count);
                }
                List<Integer> userOptions = answer.getOptions();
                boolean isCorrect = true;
                for (Option option : question.getOptions()) {
                    // Correct only if the picked ids are exactly those with isCorrect == 1. With
                    // correct ids {3, 5}, picking {3, 5, 7} is wrong.
                    if ((option.getIsCorrect() == 1) != (userOptions.indexOf(option.getId()) != -1)) {
                        isCorrect = false;
                    }
                }

                // The check-solution button is hidden when the question has no solution URL;
                // otherwise it stays available for onRenderClick.
                LearningUtil.showViews(resultView);
                if(LearningUtil.isEmpty(question.getSolutionUrl())){
                    LearningUtil.hideViews(checkSolBtn);
                }
                LearningUtil.hideViews(contentView, submitBtn);
                if (isCorrect) {
                    ansText.setTextColor(activity.getResources().getColor(R.color.new_blue_1));
                    ansText.setText(answerTextGetter.getCorrectAnswerText(view.getContext()));
                    ansText.setTextSize(LearningUtil.getDimension(context, R.dimen.normal_text_size));
                    Drawable correctIcon = activity.getResources().getDrawable(R.drawable.n_check_correct);
                    ansText.setCompoundDrawablesWithIntrinsicBounds(correctIcon, null, null, null);
                } else {
                    ansText.setTextColor(activity.getResources().getColor(R.color.new_peach_1));
                    ansText.setText(answerTextGetter.getWrongAnswerText(view.getContext()));
                    ansText.setTextSize(LearningUtil.getDimension(context, R.dimen.normal_text_size));
                    Drawable wrongIcon = activity.getResources().getDrawable(R.drawable.n_clear);
                    ansText.setCompoundDrawablesWithIntrinsicBounds(wrongIcon, null, null, null);
                }
                // The answer is posted under getActualQId while the answer map is keyed by getId;
                // the on-screen result is already set before this call.
                BaseCallback callback = CallbackFactory.getCallback(context, CallbackAction.SAVE_USERANSWER);
                CommonsClient client = new CommonsClient(context);
                client.saveUserAnswer("/learning/api/randomquestions/" + question.getActualQId(), answer, callback);
                inResultsView = true;

                // Logs the submission against the saved subject id and the question's chapter.
                UserActivityLogger.log(
                        context,
                        Action.QQ_SUBMIT,
                        getSelectedSubjectId(context),
                        Arrays.asList(question.getChapterId())
                );
            });

            LearningUtil.replaceFragment(activity, R.id.questionContentId, fragment, Tag.QuickQuestion,
                    false);
        }
        catch (Exception e) {
            // A setup failure is reported by revealing the err_questionId view in the activity
            // rather than rethrowing.
            e.printStackTrace();
            TextView errTv = activity.findViewById(R.id.err_questionId);
            errTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reveals the solution for the current question. The fragment is marked read-only and fetches
     * the solution, and the content view, hidden by submit, is shown again. The view is logged
     * with the question id as extra context.
     */
    void onRenderClick(Button checkSolBtn, QuestionFragment fragment, View contentView, Question question, View view) {
        LearningUtil.hideViews(checkSolBtn);
        fragment.markReadOnly();
        fragment.fetchSolution();
        LearningUtil.showViews(contentView);
        Map<String, String> userActCtx = new HashMap<>();
        userActCtx.put("queId", String.valueOf(question.getId()));
        UserActivityLogger.log(
                context,
                Action.QQ_SOL_VIEW,
                getSelectedSubjectId(context),
                Arrays.asList(fragment.getQuestion().getChapterId()),
                userActCtx);
    }

    /**
     * Kept as a field so the college-details callback can close the dialog after the save; null
     * until the dialog has been shown.
     */
    AlertDialog dialogGetB2CUserCollegeDetail;

    /**
     * Refetches through the inherited loadData with a handler tagged QUICK_QUESTION.
     */
    private void loadNextQuestion() {
        WidgetAsyncResponseHandler handler = new WidgetAsyncResponseHandler(context, WidgetName.QUICK_QUESTION, widgetAction);
        loadData(handler);

    }

    /**
     * Maps the saved subject id to its adapter index, falling back to 0 (the any-subject entry)
     * for -1 or an id missing from the list; for [any, 12, 30] and id 12 it returns 1.
     */
    private int getSelectedSubjectPosition(Activity activity, List<Subject> subjectList) {
        int subjectId = getSelectedSubjectId(activity);
        if (subjectId == -1) {
            return 0;
        }
        for (int i = 0; i < subjectList.size(); i++) {
            Subject subject = subjectList.get(i);
            if (subject.getId() == subjectId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Reads the id written by the spinner listener; an empty value means no choice yet and gives
     * -1. Stored values come from String.valueOf on an int, so they parse back, while a
     * non-numeric value would throw NumberFormatException.
     */
    private int getSelectedSubjectId(Context context) {
        String idStr = LearningUtil.getPreference(context, "com.learning.calsara.UserPrefrences",
                "QQ_SEL_SUB_ID");
        if (LearningUtil.isEmpty(idStr)) {
            return -1;
        }
        return Integer.valueOf(idStr);
    }

    /**
     * Hides the result, shows the progress bar found in the given activity and starts the refetch.
     */
    private void _loadNextQuestion(Activity activity, View resultView) {
        LearningUtil.hideViews(resultView);
        ProgressBar progressBar = activity.findViewById(R.id.pb_questionId);
        LearningUtil.showViews(progressBar);
        loadNextQuestion();
    }

}
