/*
 * Shows each question of a case study as a card whose QuestionMathView renders the question with
 * MathJax. The user's chosen option per question lives in questionAnswerMap, keyed by question id.
 * Page script updates that map through the qapp bridge when options are checked or unchecked, and
 * each bind feeds the stored option back into the view. Once the model carries a score, cards are
 * read-only and show answers. The same bridge fetches a question's solution over HTTP and opens
 * video dialogs.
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
import com.calsara.learning.model.Question;
import com.calsara.learning.model.QuestionModel;
import com.calsara.learning.model.UserCaseStudyModel;
import com.calsara.learning.model.UserTestAnswer;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassroomCaseStudyQuestionRVAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private UserCaseStudyModel model;
    // question Id and answer id mapping
    private Map<Integer, Integer> questionAnswerMap;

    /**
     * Starts with an empty answer map; a caller can replace it through setQuestionAnswerMap.
     */
    public ClassroomCaseStudyQuestionRVAdapter(Context context,
                                               UserCaseStudyModel userCaseStudyModel) {
        super();
        this.context = context;
        this.model = userCaseStudyModel;
        this.questionAnswerMap = new HashMap<>();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_classroom_question_card, parent,
                        false);

        return new CQViewHolder(itemView);
    }

    /**
     * Each bind converts the question model and builds a fresh SparseArray with one entry for this
     * question, holding the stored option or an empty option list. It then configures and renders
     * the math view and attaches a new JavaScript bridge bound to this card's view.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CQViewHolder cqViewHolder = (CQViewHolder) holder;
        QuestionModel questionModel = this.model.getCaseStudy().getQuestions()
                .get(position);

        Question question = LearningUtil.convertModelToQuestion(null,
                questionModel);
        String textCssClass = LearningUtil.getCssClassForText(this.context);
        SparseArray<UserTestAnswer> userAnswerMap = new SparseArray<>();

        cqViewHolder.questionNum.setText(String.valueOf(position + 1));
        cqViewHolder.questionMathView.setQuestion(question);

        // case study is checked. show answers and disable the rb options
        if (model.getScore() != null) {
            cqViewHolder.questionMathView.setReadOnly(true);
            cqViewHolder.questionMathView.setShowAnswers(true);
            cqViewHolder.questionMathView.setUserAnswerMap(userAnswerMap);
            LearningUtil.hideViews(cqViewHolder.sbQuestion);
        } else {
            cqViewHolder.questionMathView.setUserAnswerMap(userAnswerMap);
            cqViewHolder.questionMathView.setReadOnly(false);
            cqViewHolder.questionMathView.setShowAnswers(false);
            LearningUtil.showViews(cqViewHolder.sbQuestion);
        }

        // At most one option is restored per question, since the map keeps one option id per
        // question id.
        UserTestAnswer userTestAnswer = new UserTestAnswer();
        List<Integer> options = new ArrayList<>();
        Integer answerId = this.questionAnswerMap.get(question.getId());
        if (answerId != null)
            options.add(answerId);
        userTestAnswer.setOptions(options);
        userAnswerMap.put(question.getId(), userTestAnswer);

        // MathJax setup: TeX input with $...$ as inline math, HTML-CSS output using TeX fonts, no
        // math menu, and zero processing and update delays.
        String configure = "MathJax.Hub.Config({ jax: [\"input/TeX\",\"output/HTML-CSS\"],tex2jax: { inlineMath: [['$','$']],preview: 'none'}, SVG: {\n"
                + "   preferredFont:\"TeX\"  }, \"HTML-CSS\" : {   preferredFont:\"TeX\", fonts: [\"TeX\"], "
                + "imageFont:null },showMathMenu : false, })\nMathJax.Hub.processSectionDelay = 0\n"
                + "MathJax.Hub.processUpdateTime = 0\nMathJax.Hub"
                + ".processUpdateDelay = 0";
        cqViewHolder.questionMathView.config(configure);
        cqViewHolder.questionMathView.setTextCssClass(textCssClass);

        // Page scripts reach this card's bridge under the name qapp.
        cqViewHolder.questionMathView
                .setJavascriptInterface(new QuestionJavaScriptInterface(
                        cqViewHolder.questionMathView), "qapp");
        cqViewHolder.questionMathView.render();

        // Hide sb
        LearningUtil.hideViews(cqViewHolder.sbQuestion);
    }

    @Override
    public int getItemCount() {
        // Counts the case study's questions; onBindViewHolder indexes the same list by position.
        return this.model.getCaseStudy().getQuestions().size();
    }

    class CQViewHolder extends RecyclerView.ViewHolder {

        protected QuestionMathView questionMathView;
        protected TextView questionEvaType;

        protected TextView questionLevel;
        protected TextView questionNum;
        protected TextView sbQuestion;

        CQViewHolder(View itemView) {

            super(itemView);
            this.questionMathView = itemView
                    .findViewById(R.id.mathViewQuestion);
            this.questionNum = itemView.findViewById(R.id.queNum);
            this.questionEvaType = itemView.findViewById(R.id.questionEvaType);
            this.questionLevel = itemView.findViewById(R.id.queLevel);
            this.sbQuestion = itemView.findViewById(R.id.sbQuestion);

        }

    }

    /**
     * Returns the live map, so callers see selections made in the page.
     */
    public Map<Integer, Integer> getQuestionAnswerMap() {
        return questionAnswerMap;
    }

    public UserCaseStudyModel getModel() {
        return this.model;
    }

    public void setModel(UserCaseStudyModel model) {
        this.model = model;
    }

    /**
     * Replacing the map redirects both later binds and later bridge updates to the new map.
     */
    public void setQuestionAnswerMap(Map<Integer, Integer> questionAnswerMap) {
        this.questionAnswerMap = questionAnswerMap;
    }

    public class QuestionJavaScriptInterface {

        // reference to the QuestionMathView
        private final QuestionMathView questionMathView;

        public QuestionJavaScriptInterface(
                QuestionMathView questionMathView) {
            this.questionMathView = questionMathView;
        }

        /**
         * Single choice per question: checking option 17 on question 5 stores 5 -> 17, and
         * checking 18 replaces it with 5 -> 18. Unchecking any option removes question 5 entirely.
         * A non-numeric ansId makes parseInt throw NumberFormatException.
         */
        @JavascriptInterface
        public void updateUserAnswer(String ansId, boolean isChecked) {

            int optionId = Integer.parseInt(ansId);
            Question question = this.questionMathView
                    .getQuestion();

            if (isChecked) {
                ClassroomCaseStudyQuestionRVAdapter.this.questionAnswerMap
                        .put(question.getId(), optionId);
            } else {
                ClassroomCaseStudyQuestionRVAdapter.this.questionAnswerMap
                        .remove(question.getId());
            }
        }

        @JavascriptInterface
        public void getSolution() {
            fetchSolution(this.questionMathView);
        }

        @JavascriptInterface
        public void openVideo(String url) {
            // The adapter's context must be an Activity for this cast to succeed.
            LearningUtil.openVideoDialog((Activity) ClassroomCaseStudyQuestionRVAdapter.this.context, url);
        }

        /**
         * Requests the question's solution URL with the auth header, then on success hops to the
         * UI thread and renders the body into the given view. A null or empty body renders
         * nothing, and failures go to LearningUtil's shared failure callback.
         */
        public void fetchSolution(QuestionMathView qMathView) {

            Get get = new Get().with(ClassroomCaseStudyQuestionRVAdapter.this.context).withAuthHeader().withHttpClient(LearningHttpClient.getLearningHttpClient());
            get.url(qMathView.getQuestion().getSolutionUrl())
                    .onSuccess((statusCode, headers, responseBody) -> ((Activity) getOuter().context).runOnUiThread(() -> {
                        if (responseBody != null && responseBody.length > 0) {
                            String temp = new String(responseBody);
                            LearningUtil.renderQuestionSolution(getOuter().context, temp, qMathView);
                        }
                    })).onFailure(LearningUtil.failureCallback((Activity) ClassroomCaseStudyQuestionRVAdapter.this.context)).call();
        }

        /**
         * Gives the lambdas in fetchSolution access to the enclosing adapter and its context.
         */
        private ClassroomCaseStudyQuestionRVAdapter getOuter() {
            return ClassroomCaseStudyQuestionRVAdapter.this;
        }
    }

}
