/*
 * Extends UserScoresModel with the group's subjects and two lists of UserScoresModel, one per test
 * and one per section, so a group total and its breakdowns travel in one object.
 */
package com.calsara.learning.model;

import java.util.List;

public class UserTestGroupScoreModel extends UserScoresModel {
	private List<SubjectModel> subjects;
	private List<UserScoresModel> testScores;
	private List<UserScoresModel> sectionScores;
	
	
	public List<SubjectModel> getSubjects() {
		return subjects;
	}
	public void setSubjects(List<SubjectModel> subjects) {
		this.subjects = subjects;
	}
	public List<UserScoresModel> getTestScores() {
		return testScores;
	}
	public void setTestScores(List<UserScoresModel> testScores) {
		this.testScores = testScores;
	}
	public List<UserScoresModel> getSectionScores() {
		return sectionScores;
	}
	public void setSectionScores(List<UserScoresModel> sectionScores) {
		this.sectionScores = sectionScores;
	}
}
