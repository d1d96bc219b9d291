/*
 * Lists event questions as cards, each rendering one question through a MathJax-backed view with a
 * submit control. Binding treats an item as answered when its model id is non-zero: the view then
 * becomes read-only and shows the stored option; otherwise it stays open for input. Choices made
 * inside the page come back through a JavaScript bridge that writes into one question-to-option
 * map shared by every card. The submit button hands that map, together with the item's model, to
 * the registered listener. The bridge can also fetch a solution over HTTP and open a video; both
 * cast the context to Activity.
 */
package com.calsara.learning.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;
import com.calsara.learning.components.QuestionMathView;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.listeners.SubmitQuestionListener;
import com.calsara.learning.model.Question;
import com.calsara.learning.model.UserEventQuestionModel;
import com.calsara.learning.model.UserTestAnswer;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassroomQuestionsRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stored by reference, so add and remove also change the caller's list.
     */
    private List<UserEventQuestionModel> userEventQuestionModels;
    protected Context context;
    /**
     * Shared by all cards, with one entry per question holding the last option checked; nothing in
     * this class clears it, so choices for earlier questions stay in the map passed on submit.
     */
    private final Map<Integer, Integer> questionAnswerMap; // Map <questionId, answerOptionId>
    /**
     * Optional; a submit click with no listener set does nothing.
     */
    private SubmitQuestionListener submitQuestionListener;

    /**
     * Only the answer map is created; the question list and context stay null.
     */
    public ClassroomQuestionsRVAdapter() {
        this.questionAnswerMap = new HashMap<>();
    }

    public ClassroomQuestionsRVAdapter(Context context, List<UserEventQuestionModel> userEventQuestionModels) {
        this.context = context;
        this.userEventQuestionModels = userEventQuestionModels;
        this.questionAnswerMap = new HashMap<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_classroom_question_card, parent, false);
        return new CQViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return userEventQuestionModels.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CQViewHolder cQViewHolder = (CQViewHolder) holder;
        final UserEventQuestionModel userEventQuestionModel = userEventQuestionModels.get(position);
        // The question is rebuilt from the event model on every bind.
        final Question question = LearningUtil.convertModelToQuestion(null, userEventQuestionModel.getEventQuestion().getQuestion());
        String currentCssClass = LearningUtil.getCssClassForText(context);

        // A fresh empty map on every bind, so a recycled holder does not show the previous card's
        // selection.
        SparseArray<UserTestAnswer> userAnswerMap = new SparseArray<>();

        // Numbers are 1-based list positions, not stored question numbers, so they shift when
        // items are added at the top or removed.
        cQViewHolder.questionNum.setText(String.valueOf(position + 1));

        cQViewHolder.questionMathView.setQuestion(question);

        // Answered question: the saved option becomes the single selected answer, editing is
        // disabled, answers are shown and the submit control is hidden.
        if (userEventQuestionModel.getId() != 0) {

            cQViewHolder.questionMathView.setReadOnly(true);
            cQViewHolder.questionMathView.setShowAnswers(true);
            UserTestAnswer userTestAnswer = new UserTestAnswer();
            List<Integer> options = new ArrayList<>();
            options.add(userEventQuestionModel.getOptionId());
            userTestAnswer.setOptions(options);
            userAnswerMap.put(question.getId(), userTestAnswer);
            cQViewHolder.questionMathView.setUserAnswerMap(userAnswerMap);

            LearningUtil.hideViews(cQViewHolder.sbQuestion);

        } else {

            // Unanswered question: empty map, editable, answers hidden, submit shown; both
            // branches set every flag so a recycled holder does not keep the other state.
            cQViewHolder.questionMathView.setUserAnswerMap(userAnswerMap);
            cQViewHolder.questionMathView.setReadOnly(false);
            cQViewHolder.questionMathView.setShowAnswers(false);

            LearningUtil.showViews(cQViewHolder.sbQuestion);

        }

        // Same MathJax setup as the case-study card: TeX with single-dollar inline math, HTML-CSS
        // output in TeX fonts, no preview or menu, and no processing delays.
        String configString = "MathJax.Hub.Config({ jax: [\"input/TeX\",\"output/HTML-CSS\"],tex2jax: { inlineMath: [['$','$']],preview: 'none'}, SVG: {\n" +
                "   preferredFont:\"TeX\"  }, \"HTML-CSS\" : {   preferredFont:\"TeX\", fonts: [\"TeX\"], imageFont:null },showMathMenu : false, })\n" +
                "MathJax.Hub.processSectionDelay = 0\n" +
                "MathJax.Hub.processUpdateTime = 0\n" +
                "MathJax.Hub.processUpdateDelay = 0";

        // set config String
        cQViewHolder.questionMathView.config(configString);

        // set current css class name (night / day)
        cQViewHolder.questionMathView.setTextCssClass(currentCssClass);

        // set our java script interface to get user selected answers
        cQViewHolder.questionMathView.setJavascriptInterface(new QuestionJavaScriptInterface(cQViewHolder.questionMathView), "qapp");

        // render question
        cQViewHolder.questionMathView.render();

        // set on click listener on submit button
        cQViewHolder.sbQuestion.setOnClickListener((view) -> {

            // The whole shared map is passed, holding choices for every card, not only this one.
            if (submitQuestionListener != null)
                submitQuestionListener.onSubmitQuestion(userEventQuestionModel, questionAnswerMap);

        });

    }

    class CQViewHolder extends RecyclerView.ViewHolder {

        protected QuestionMathView questionMathView;
        protected TextView questionNum;
        protected TextView questionEvaType;
        protected TextView questionLevel;
        protected TextView sbQuestion;

        CQViewHolder(View itemView) {
            super(itemView);
            questionMathView = (QuestionMathView) itemView.findViewById(R.id.mathViewQuestion);
            questionNum = (TextView) itemView.findViewById(R.id.queNum);
            questionEvaType = (TextView) itemView.findViewById(R.id.questionEvaType);
            questionLevel = (TextView) itemView.findViewById(R.id.queLevel);
            sbQuestion = (TextView) itemView.findViewById(R.id.sbQuestion);
        }
    }

    /**
     * Exposed to page script under the name qapp; a new instance is made on each bind and tied to
     * that card's view, so it reads whichever question the view holds. WebView calls its annotated
     * methods on a background thread, not the UI thread.
     */
    public class QuestionJavaScriptInterface {

        private QuestionMathView questionMathView;

        public QuestionJavaScriptInterface(QuestionMathView questionMathView) {
            this.questionMathView = questionMathView;
        }

        /**
         * Integer.parseInt throws NumberFormatException for a non-numeric id. Checking stores the
         * option for this question and replaces any earlier one; unchecking removes the question's
         * entry no matter which option was unchecked.
         */
        @JavascriptInterface
        public void updateUserAnswer(String optionIdStr, boolean checked) {

            // optionIdStr - this is optionId, comes as string from browser
            int optionId = Integer.parseInt(optionIdStr);

            final Question question = this.questionMathView.getQuestion();

            if (checked)
                questionAnswerMap.put(question.getId(), optionId);
            else
                questionAnswerMap.remove(question.getId());

        }

        /**
         * Called from page script; the request runs asynchronously and the result is rendered
         * later.
         */
        @JavascriptInterface
        public void getSolution() {
            fetchSolution(this.questionMathView);
        }

        /**
         * Opens the URL in a video dialog; needs an Activity context.
         */
        @JavascriptInterface
        public void openVideo(String videoUrl) {

            LearningUtil.openVideoDialog((Activity) context, videoUrl);
        }

        /**
         * Sends an authenticated GET to the question's solution URL; rendering is posted to the UI
         * thread with runOnUiThread because it touches the view.
         */
        public void fetchSolution(final QuestionMathView questionMathView) {

            new Get()
                    .with(context)
                    .withAuthHeader()
                    .withHttpClient(LearningHttpClient.getLearningHttpClient())
                    .url(questionMathView.getQuestion().getSolutionUrl())
                    .onSuccess((status, header, response) -> ((Activity) context).runOnUiThread(() -> {

                        // A null or empty body renders nothing; the bytes are decoded with the
                        // platform default charset, which is UTF-8 on Android.
                        if (response != null && response.length > 0) {

                            String solution = new String(response);
                            LearningUtil.renderQuestionSolution(context, solution, questionMathView);

                        }

                    }))
                    .onFailure(LearningUtil.failureCallback((Activity) context))
                    .call();

        }
    }

    /**
     * Matches on the event question's id, not the model's own id, and returns the first match or
     * null.
     */
    public UserEventQuestionModel isItemAvailable(int id) {
        UserEventQuestionModel iUserEventQuestionModel = null;
        for (UserEventQuestionModel userEventQuestionModel : userEventQuestionModels)
            if (userEventQuestionModel.getEventQuestion().getId() == id) {
                iUserEventQuestionModel = userEventQuestionModel;
                break;
            }
        return iUserEventQuestionModel;
    }

    /**
     * An empty list or an unknown event question id changes nothing; otherwise the match is
     * removed through remove(model).
     */
    public void remove(int id) {
        if (userEventQuestionModels != null && userEventQuestionModels.size() > 0) {
            UserEventQuestionModel userAssignedQuestionModel = isItemAvailable(id);
            if (userAssignedQuestionModel != null) {
                remove(userAssignedQuestionModel);
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the first element that equals the argument, found through indexOf, and refreshes
     * only when one was found.
     */
    public void remove(UserEventQuestionModel userEventQuestionModel) {
        int r = userEventQuestionModels.indexOf(userEventQuestionModel);
        if (r > -1) {
            userEventQuestionModels.remove(r);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Prepends the question unless one with the same event question id is already listed; a
     * duplicate or null argument triggers no refresh.
     */
    public void add(UserEventQuestionModel userAssignedQuestionModel) {
        if (userAssignedQuestionModel != null) {
            if (isItemAvailable(userAssignedQuestionModel.getEventQuestion().getId()) == null) {
                userEventQuestionModels.add(0, userAssignedQuestionModel);
                this.notifyDataSetChanged();
            }
        }
    }

    public void setSubmitQuestionListener(SubmitQuestionListener submitQuestionListener) {
        this.submitQuestionListener = submitQuestionListener;
    }
}
