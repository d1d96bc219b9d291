/*
 * Describes one question pattern. It holds a parent id, a section label, how many questions are
 * set and how many must be answered, the subject, a numerical flag and a serial number, with no
 * logic beyond accessors.
 */
package com.calsara.learning.model;

public class TestGrpSubQuePatternModel extends AbstractBaseModel {
	/**
	 * Boxed, so it can be null when unset. The primitive counts, flag and serial below default to
	 * 0 or false instead.
	 */
	private Integer testGrpSubId;
	private String section;
	private int noOfQuestions;
	/**
	 * Kept apart from noOfQuestions; nothing here checks that it is not larger than that count.
	 */
	private int noOfQuestionsToAns;
	private SubjectModel subjectModel;
	private boolean numerical;
	private int serialNo;

	public Integer getTestGrpSubId() {
		return testGrpSubId;
	}

	public void setTestGrpSubId(Integer testGrpSubId) {
		this.testGrpSubId = testGrpSubId;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public int getNoOfQuestions() {
		return noOfQuestions;
	}

	public void setNoOfQuestions(int noOfQuestions) {
		this.noOfQuestions = noOfQuestions;
	}

	public int getNoOfQuestionsToAns() {
		return noOfQuestionsToAns;
	}

	public void setNoOfQuestionsToAns(int noOfQuestionsToAns) {
		this.noOfQuestionsToAns = noOfQuestionsToAns;
	}

	public SubjectModel getSubjectModel() {
		return subjectModel;
	}

	public void setSubjectModel(SubjectModel subjectModel) {
		this.subjectModel = subjectModel;
	}

	public boolean isNumerical() {
		return numerical;
	}

	public void setNumerical(boolean numerical) {
		this.numerical = numerical;
	}

	public int getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(int serialNo) {
		this.serialNo = serialNo;
	}

}
