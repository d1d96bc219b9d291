/*
 * Builds an output view of one user's test attempt from a UserTestModel. Both constructors copy
 * the id, status, creation date and time, wrap the model's test in a new Test, and build the
 * answer list through LearningUtil.getUserTestAnswers. They differ in where the answers come from:
 * one takes a separate list of UserTestResultModel rows, the other reads them from the model and
 * also copies userId. Metrics, unknown question ids and uqConceptIds are filled only through their
 * setters.
 */
package com.calsara.learning.model;

import com.calsara.learning.util.LearningUtil;

import java.util.Date;
import java.util.List;

public class UserTestDetail {
	private int id;
	private int userId;
	private List<UserTestAnswer> answers;
	private Test test;
	private int status;
	private Date createdOn;
	private Date time;
	private List<UserTestMetrics> metrics;
	/**
	 * Null after either constructor, like uqConceptIds and metrics, until a setter fills it.
	 */
	private List<Integer> unknownQuestionsIds;
	private List<Integer> uqConceptIds;
	
	public UserTestDetail() {
	}
	/**
	 * userId is not copied here, so it stays 0 unless setUserId is called afterwards.
	 */
	public UserTestDetail(UserTestModel userTestModel, List<UserTestResultModel> testResults) {
		this.id = userTestModel.getId();
		this.status = userTestModel.getStatus();
		this.createdOn = userTestModel.getCreatedOn();
		this.time = userTestModel.getTime();
		// Each call builds a new Test object from the model's test, so this detail holds a Test
		// distinct from the model's own.
		this.test = new Test(userTestModel.getTest());
		this.answers = LearningUtil.getUserTestAnswers(testResults);
	}
	/**
	 * Unlike the other constructor, this one copies userId and takes its answers from the model
	 * itself.
	 */
	public UserTestDetail(UserTestModel userTestModel) {
		this.id = userTestModel.getId();
		this.userId = userTestModel.getUserId();
		this.status = userTestModel.getStatus();
		this.createdOn = userTestModel.getCreatedOn();
		this.time = userTestModel.getTime();
		this.test = new Test(userTestModel.getTest());
		this.answers = LearningUtil.getUserTestAnswers(userTestModel);
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public List<Integer> getUqConceptIds() {
		return uqConceptIds;
	}
	public void setUqConceptIds(List<Integer> uqConceptIds) {
		this.uqConceptIds = uqConceptIds;
	}
	public Test getTest() {
		return test;
	}
	public void setTest(Test test) {
		this.test = test;
	}
	public List<UserTestAnswer> getAnswers() {
		return answers;
	}
	public void setAnswers(List<UserTestAnswer> answers) {
		this.answers = answers;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Date getCreatedOn() {
		return createdOn;
	}
	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}
	public Date getTime() {
		return time;
	}
	public void setTime(Date time) {
		this.time = time;
	}
	public List<UserTestMetrics> getMetrics() {
		return metrics;
	}
	public void setMetrics(List<UserTestMetrics> metrics) {
		this.metrics = metrics;
	}
	public List<Integer> getUnknownQuestionsIds() {
		return unknownQuestionsIds;
	}
	public void setUnknownQuestionsIds(List<Integer> unknownQuestionsIds) {
		this.unknownQuestionsIds = unknownQuestionsIds;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
}
