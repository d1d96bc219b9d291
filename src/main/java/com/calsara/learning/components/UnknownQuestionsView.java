/*
 * Extends QuestionMathView to render a question's options as HTML inputs, adding a "don't know"
 * radio choice for single-answer questions. It also builds an answer section that shows the
 * don't-know text and then lists every correct option. It reads the inherited question, readOnly,
 * showAnswers, dontKnowRadioFlag and colour fields, and it only produces HTML strings and sets
 * that flag.
 */
package com.calsara.learning.components;

import android.content.Context;
import android.util.AttributeSet;

import com.calsara.learning.R;
import com.calsara.learning.model.Option;

import java.util.Set;

public class UnknownQuestionsView extends QuestionMathView {

	public UnknownQuestionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The don't-know choice is a radio in the same q_opt group, so it is offered only when the
	 * question takes a single answer.
	 */
	@Override
	protected void setDontKnowRadioFlag() {
		//Set Flag that RadioButton is to be included. 
		if(!question.isHasMultiAns()) {
			dontKnowRadioFlag = true;
		}
	}

	@Override
	protected String getOptionsHtml() {
		Set<Option> options = question.getOptions();
		StringBuilder html = new StringBuilder("<div>");
		// Multi-answer questions get checkboxes and others get radios. Both share the name q_opt
		// and the same placeholder order: id, value, disabled attribute, checked attribute, label
		// target id, then description.
		String optionsTemplate = 
				question.isHasMultiAns() ? 
			"<label><input type=checkbox name=q_opt id=q_optid_%s onclick=onoptselected(event) value=%s %s %s>" +
			"<label for=q_optid_%s>%s</label></label><br>"
			
			:
				
			"<label><input type=radio name=q_opt id=q_optid_%s onclick=onoptselected(event) value=%s %s %s>" +
			"<label for=q_optid_%s>%s</label></label><br>";
		
		String disabled = (readOnly) ? "disabled=\"disabled\"" : ""; 
		for (Option option : options) {
			String checked = question != null
					&& question.getOptions().contains(option.getId()) ? "checked"
					: "";
			html.append("<div class=\"optdiv\">");
			html.append(String.format(optionsTemplate, option.getId(), option.getId(),
					disabled, checked, option.getId(), option.getDescription()));
			html.append("</div>");
		}
		
		//if not Multiple answers, only then include dont know option
		if (dontKnowRadioFlag) {
			String checked = question != null ? "checked" : "";
			html.append("<div class=\"optdiv\">");
			html.append(String.format(
					"<label><input type=radio name=q_opt id=q_optid_%s onclick=onSelectedDontKnow(event) value=%s %s %s>" +
					"<label for=q_optid_%s>%s</label></label><br>", -1, -1,
					disabled, checked, -1, getResources().getString(R.string.radioBtnDontKnow)));
			html.append("</div>");
		}
	
		html.append("</div>");
		return html.toString();
	}
	
	/**
	 * Returns an empty string when showAnswers is false. Otherwise it builds a wrongColor block
	 * with the don't-know text, then a rightColor block with a divider image and the description
	 * of each option whose getIsCorrect() is 1.
	 */
	@Override
	protected String getAnswerHtml() {
		StringBuilder html = new StringBuilder();
		if (showAnswers) {
			html.append(String.format("<div style=\"color:%s\">", wrongColor));
			html.append("<div>" + getResources().getString(R.string.dontknow_question_text) + "</div>");
			html.append("<br/>");
			html.append("</div>"); //End of wrong answer text div
			
			html.append(String.format("<div style=\"color:%s\">", rightColor));
			html.append("<div>" + getResources().getString(R.string.correct_answer_text_is) + "</div>");
			// The %% is needed because this string is itself a format template; it comes out as
			// width:90%.
			html.append("<div>" + String.format("<img style=\"width:90%%\" src=\"file:///android_asset/images/%s\"/>", "img_line.png") + "</div>");
			for (Option option : question.getOptions()) {
				if (option.getIsCorrect() == 1) {
					html.append("<div>" + option.getDescription() + "</div>");
				}
			}
			html.append("</div>"); //End of correct answer text div
		}
		return html.toString();
	}
}
