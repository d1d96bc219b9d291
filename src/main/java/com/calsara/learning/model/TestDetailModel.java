/*
 * Adds a single QuestionModel to the shared fields of AbstractBaseModel.
 */
package com.calsara.learning.model;

public class TestDetailModel extends AbstractBaseModel {

	private QuestionModel question;

	public QuestionModel getQuestion() {
		return question;
	}

	public void setQuestion(QuestionModel question) {
		this.question = question;
	}

	

}
