/*
 * Holds one subject entry inside a test group: the group's id, the subject, its serial position, a
 * question count, and a list of question patterns for that subject. Every field is boxed or a
 * reference, so it reads as null until set.
 */
package com.calsara.learning.model;

import java.util.List;

public class TestGroupSubjectModel extends AbstractBaseModel {
	private Integer testGroupId;
	private Subject subject;
	private Integer serial;
	private Integer noOfQuestions;
	/**
	 * Stored and returned by reference; nothing here keeps noOfQuestions in step with the
	 * patterns' own counts.
	 */
	private List<TestGrpSubQuePatternModel> quePatterns;

	public Integer getTestGroupId() {
		return testGroupId;
	}

	public void setTestGroupId(Integer testGroupId) {
		this.testGroupId = testGroupId;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	public Integer getSerial() {
		return serial;
	}

	public void setSerial(Integer serial) {
		this.serial = serial;
	}

	public Integer getNoOfQuestions() {
		return noOfQuestions;
	}

	public void setNoOfQuestions(Integer noOfQuestions) {
		this.noOfQuestions = noOfQuestions;
	}

	public List<TestGrpSubQuePatternModel> getQuePatterns() {
		return quePatterns;
	}

	public void setQuePatterns(List<TestGrpSubQuePatternModel> quePatterns) {
		this.quePatterns = quePatterns;
	}

}
