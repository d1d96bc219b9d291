/*
 * Records which option a user picked for an event question, on top of the shared AbstractBaseModel
 * fields.
 */
package com.calsara.learning.model;

public class UserEventQuestionModel extends AbstractBaseModel {

	private EventQuestionModel eventQuestion;
	/**
	 * Primitive, so an unset choice reads as 0, while userId reads as null.
	 */
	private int optionId;
	private Integer userId;
	
	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	
	public EventQuestionModel getEventQuestion() {
		return eventQuestion;
	}

	public void setEventQuestion(EventQuestionModel eventQuestion) {
		this.eventQuestion = eventQuestion;
	}

	public int getOptionId() {
		return optionId;
	}

	public void setOptionId(int optionId) {
		this.optionId = optionId;
	}

}
