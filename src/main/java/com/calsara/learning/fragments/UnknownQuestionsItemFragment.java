/*
 * One page of the unknown-questions pager, built on QuestionFragmentNew, that reuses its question,
 * readOnly and showAnswers fields. It gives the question view the same MathJax settings the titbit
 * display uses, a text CSS class from LearningUtil and the parent's JavaScript bridge, then
 * renders. getLayout supplies this page's own layout resource.
 */
package com.calsara.learning.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsara.learning.R;
import com.calsara.learning.components.QuestionMathView;
import com.calsara.learning.util.LearningUtil;

public class UnknownQuestionsItemFragment extends QuestionFragmentNew {

  @Override
  public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View v) {
    this.questionMathView = (QuestionMathView) v.findViewById(R.id.mathViewQuestion);

    this.questionMathView.setQuestion(this.question);
    this.questionMathView.setReadOnly(readOnly);
    this.questionMathView.setShowAnswers(showAnswers);
    String config = "MathJax.Hub.Config({ " +
      "jax: [\"input/TeX\",\"output/HTML-CSS\"]," +
      "tex2jax: { inlineMath: [['$','$']]," +
      "preview: 'none'}, " +
      "SVG: {\n" +
      "   preferredFont:\"TeX\"  " +
      "}, " +
      "\"HTML-CSS\" : {" +
      "   preferredFont:\"TeX\", " +
      "fonts: [\"TeX\"], " +
      "imageFont:null " +
      "}," +
      "showMathMenu : false, " +
      "})\n" +
      "MathJax.Hub.processSectionDelay = 0\n" +
      "MathJax.Hub.processUpdateTime = 0\n" +
      "MathJax.Hub.processUpdateDelay = 0";
    this.questionMathView.config(config);
    this.questionMathView.setTextCssClass(LearningUtil.getCssClassForText(this.getContext()));

    // Scripts in the rendered page reach the bridge under the name qapp; it is attached before
    // render is called.
    this.questionMathView.setJavascriptInterface(new QuestionFragmentNew.QuestionJavaScriptInterface(this.getContext()), "qapp");
    this.questionMathView.render();
  }

  @Override
  protected int getLayout() {
    return R.layout.fragment_unknown_questions_item;
  }

}
