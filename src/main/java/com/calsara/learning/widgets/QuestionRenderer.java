/*
 * Builds an interactive single-question view inside a given container. render parses the question
 * JSON and the cached subject list, and installs a QuestionFragment that records picks into a
 * SparseArray. It also wires a subject spinner and the submit and next buttons around that map.
 * Submit grades the picks, swaps the content for a coloured result line and posts the answer to
 * the server. Fetching another question is left to the caller through QuestionCallback, which the
 * renderer triggers after showing a progress bar; each render call builds a fresh answer map and
 * new listeners.
 */
package com.calsara.learning.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.QuestionFragment;
import com.calsara.learning.model.Option;
import com.calsara.learning.model.Question;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.UserTestAnswer;
import com.calsara.learning.util.AnswerTextGetter;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class QuestionRenderer {
    private static AnswerTextGetter answerTextGetter = new AnswerTextGetter();
    /**
     * Swallows the spinner's first selection event, so restoring the saved subject neither
     * rewrites the preference nor requests a new question.
     */
    private boolean isFirstTime = true;
    /**
     * Set once an answer has been graded; while true, a subject change only stores the preference
     * and leaves the result on screen instead of loading a new question.
     */
    private boolean inResultsView = false;
    /**
     * Sentinel entry with id -1 prepended to the spinner list; getSelectedSubjectPosition maps a
     * saved id of -1 to its index 0.
     */
    private Subject ANY_SUBJECT = new Subject();
    private FragmentActivity activity;
    private View containerView;
    private Context context;
    private String data;
    private QuestionCallback questionCallback;

    public QuestionRenderer(FragmentActivity activity, View containerView,
                            String data,
                            QuestionCallback questionCallback) {
        this.activity = activity;
        this.containerView = containerView;
        this.context = containerView.getContext();
        this.data = data;
        ANY_SUBJECT.setId(-1);
        ANY_SUBJECT.setName(containerView.getContext().getString(R.string.any_subject_name));
        this.questionCallback = questionCallback;
    }

    public void render() {
        // Subjects come from the cached JSON under usr_subs; the any-subject entry goes in at
        // index 0 so positions from getSelectedSubjectPosition line up with the adapter.
        String subjectList = LearningUtil.getPreference(context, "com.learning.calsara.UserPrefrences", "usr_subs");
        List<Subject> subjects = JsonUtils.fromJson(subjectList, new TypeToken<List<Subject>>() {
        }.getType());
        subjects.add(0, ANY_SUBJECT);

        final Question question = JsonUtils.fromJson(data, new TypeToken<Question>() {
        }.getType());
        // Keyed by question id; the fragment fills it as options are picked, and the submit
        // listener reads this question's entry, treating a missing one as no selection.
        final SparseArray<UserTestAnswer> userAnswer = new SparseArray<>();
        QuestionFragment fragment = new QuestionFragment();
        fragment.setUserAnswerMap(userAnswer);
        fragment.setQuestion(question);
        fragment.setShowAnswers(false);
        fragment.setReadOnly(false);

        final View resultView = containerView.findViewById(R.id.questionResultId);
        final View contentView = containerView.findViewById(R.id.questionContentId);
        final Button submitBtn = containerView.findViewById(R.id.questionSubmitBtnId);
        final TextView ansText = containerView.findViewById(R.id.questionAnsId);
        final Button nextBtn = containerView.findViewById(R.id.questionNextBtn);
        LearningUtil.showViews(contentView, submitBtn);

        LinearLayout subjectDropdownWrapper = activity.findViewById(R.id.qq_chapDropdownWrapper);
        Spinner spinner = LearningUtil.getSpinner(subjectDropdownWrapper);
        ArrayAdapter<Subject> subjectAdapter = new ArrayAdapter<>(context, R.layout.spinner_dropdown_item, subjects);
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
                LearningUtil.storePreference(containerView.getContext(), "com.learning.calsara.UserPrefrences",
                        "QQ_SEL_SUB_ID", String.valueOf(selectedSubject.getId()));
                if (!inResultsView) {
                    _loadNextQuestion(resultView);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        // Preselects the saved subject; this is the selection the isFirstTime guard ignores.
        spinner.setSelection(getSelectedSubjectPosition(subjects));

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _loadNextQuestion(resultView);
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing entry means no option was picked yet, so the user is asked to choose
                // and nothing is graded or sent.
                UserTestAnswer answer = userAnswer.get(question.getId());
                if (answer == null) {
                    LearningUtil.showMessageDialog(context, context.getString(R.string.select_option_text));
                    return;
                }
                List<Integer> userOptions = answer.getOptions();
                // Graded as correct when every option flagged isCorrect == 1 is among the picked
                // ids; with correct ids {3, 5}, picking only {3} fails because 5 is absent.
                boolean isCorrect = true;
                for (Option option : question.getOptions()) {
                    if (option.getIsCorrect() == 1 && userOptions.indexOf(option.getId()) == -1) {
                        isCorrect = false;
                    }
                }

                LearningUtil.showViews(resultView);
                LearningUtil.hideViews(contentView, submitBtn);
                if (isCorrect) {
                    ansText.setTextColor(context.getResources().getColor(R.color.green));
                    ansText.setText(answerTextGetter.getCorrectAnswerText(view.getContext()));

                    Drawable correctIcon = context.getResources().getDrawable(R.drawable.ic_check_green_24dp);
                    ansText.setCompoundDrawablesWithIntrinsicBounds(correctIcon, null, null, null);
                } else {
                    ansText.setTextColor(context.getResources().getColor(R.color.red));
                    ansText.setText(answerTextGetter.getWrongAnswerText(view.getContext()));
                    Drawable wrongIcon = context.getResources().getDrawable(R.drawable.ic_clear_red_24dp);
                    ansText.setCompoundDrawablesWithIntrinsicBounds(wrongIcon, null, null, null);
                }
                // The answer is saved under the question's actual id, not the id used as the
                // answer-map key; the on-screen result is already set before this request is made.
                BaseCallback callback = CallbackFactory.getCallback(context, CallbackAction.SAVE_USERANSWER);
                CommonsClient client = new CommonsClient(context);
                client.saveUserAnswer("/learning/api/randomquestions/" + question.getActualQId(), answer, callback);
                inResultsView = true;
            }
        });

        LearningUtil.replaceFragment(activity, R.id.questionContentId, fragment, Tag.QuickQuestion,
                false);
    }

    /**
     * Returns the adapter index of the saved subject, or 0 (the any-subject entry) when nothing is
     * saved (-1) or the id is not in the list; with [any, 12, 30] and saved id 30 it returns 2.
     */
    private int getSelectedSubjectPosition(List<Subject> subjectList) {
        int subjectId = LearningUtil.getSelectedSubjectId(context);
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
     * Hides the result, shows the container's progress bar and leaves fetching and rendering the
     * next question to the callback's owner.
     */
    private void _loadNextQuestion(View resultView) {
        LearningUtil.hideViews(resultView);
        ProgressBar progressBar = containerView.findViewById(R.id.pb_questionId);
        LearningUtil.showViews(progressBar);
        questionCallback.loadNextQuestion();
    }

    /**
     * Implemented by the renderer's owner to fetch and show the next question; invoked by the next
     * button and by subject changes made outside the results view.
     */
    public interface QuestionCallback {
        void loadNextQuestion();
    }

}
