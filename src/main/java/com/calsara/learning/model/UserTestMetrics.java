/*
 * Records the time spent on one question within one user test. It holds its own id, the user test
 * id and the question id, and all four fields are primitive ints that default to 0.
 */
package com.calsara.learning.model;

public class UserTestMetrics {
	private int id;
	private int userTestId;
	private int questionId;
	private int timeSpent;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUserTestId() {
		return userTestId;
	}
	public void setUserTestId(int userTestId) {
		this.userTestId = userTestId;
	}
	public int getQuestionId() {
		return questionId;
	}
	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}
	public int getTimeSpent() {
		return timeSpent;
	}
	public void setTimeSpent(int timeSpent) {
		this.timeSpent = timeSpent;
	}
}
