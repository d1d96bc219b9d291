/*
 * Turns a test record into a serializable display row. The two-argument constructor looks up the
 * test's class-and-subject entry in the shared AssessmentSubjectsHolder singleton. It copies the
 * test's id, level, name, marks, type and category, and builds a numbered list of the test's
 * chapter names. Fields that constructor leaves alone, such as noOfUsersTaken, userTestId and
 * score, keep their defaults until a setter is called.
 */
package com.calsara.learning.model;

import com.calsara.learning.util.AssessmentSubjectsHolder;

import java.io.Serializable;

public class TestBean implements Serializable {

	private int testId;
	private int level;
	private String name;
	private int noOfUsersTaken;
	private String subjectName;
	private String chapNames;
	private int userTestId;
	private int userTestStatus;
	/**
	 * Boxed so it can stay null when the test has no marks, unlike score, which defaults to 0.
	 */
	private Float marks;
	private float score;
	private String className;
	private int typeId;
	private Integer testCategoryId;
	
	public TestBean() {
	}
	
	public TestBean(TestModel test, Integer userTestStatus) {
		// If the holder returns null for this subject id, the next line throws a
		// NullPointerException.
		ClassSubject classSubject = AssessmentSubjectsHolder.getInstance().getClassSubject(test.getSubjectId());
		SubjectModel sub = classSubject.getSubject();
		Integer[] chaps = test.getChapters();
		StringBuilder chapBuff = new StringBuilder();
		int i = 1;
		// The numbering follows the subject's chapter order, not the order of test.getChapters().
		// For test chapters {7, 3} and subject order 3, 7, the result is "\n1- <name of 3>\n2-
		// <name of 7>". A repeated id is listed once per repeat, ids not in the subject are
		// dropped, and an empty array gives "".
		for (ChapterModel chapter : classSubject.getChapters()) {
			for (Integer chapId : chaps) {
				// intValue() unboxes the id, so this compares values rather than references, and a
				// null element in the array throws here.
				if (chapter.getId() == chapId.intValue()) {
					chapBuff.append("\n").append(i++).append("- ").append(chapter.getName());
				}
			}
		}
		
		this.className = classSubject.getClz().getName();
		this.testId = test.getId();
		this.level = test.getLevelId();
		this.name = test.getName();
		this.subjectName = sub.getName();
		this.chapNames = String.valueOf(chapBuff);
		// The field is a primitive int, so a null status is stored as -1.
		this.userTestStatus = userTestStatus != null ? userTestStatus : -1;
		// Marks stays null when the test has none, rather than becoming 0; otherwise it is
		// converted with floatValue().
		this.marks = test.getMarks() != null ? test.getMarks().floatValue() : null;
		this.typeId = test.getTypeId();
		this.testCategoryId = test.getTestCategoryId();
	}
	
	public int getTestId() {
		return testId;
	}
	public void setTestId(int testId) {
		this.testId = testId;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getLevel() {
		return level;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getNoOfUsersTaken() {
		return noOfUsersTaken;
	}
	public void setNoOfUsersTaken(int noOfUsersTaken) {
		this.noOfUsersTaken = noOfUsersTaken;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public String getChapNames() {
		return chapNames;
	}
	public void setChapNames(String chapNames) {
		this.chapNames = chapNames;
	}
	public int getUserTestId() {
		return userTestId;
	}

	public void setUserTestId(int userTestId) {
		this.userTestId = userTestId;
	}
	public int getUserTestStatus() {
		return userTestStatus;
	}
	public void setUserTestStatus(int userTestStatus) {
		this.userTestStatus = userTestStatus;
	}

	public Float getMarks() {
		return marks;
	}

	public void setMarks(Float marks) {
		this.marks = marks;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public Integer getTestCategoryId() {
		return testCategoryId;
	}

	public void setTestCategoryId(Integer testCategoryId) {
		this.testCategoryId = testCategoryId;
	}
	
	
}
