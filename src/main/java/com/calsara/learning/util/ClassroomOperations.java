/*
 * Integer codes for classroom operations: adding or removing tests, questions and case studies,
 * and raising or lowering a hand.
 */
package com.calsara.learning.util;

public interface ClassroomOperations {
	public static final int ADD_TEST = 1;
	public static final int REMOVE_TEST = 2;
	public static final int ADD_QUESTION = 3;
	public static final int REMOVE_QUESTION = 4;
	public static final int HAND_RAISE = 5;
	public static final int HAND_DOWN = 6;
	public static final int REMOVE_CASE_STUDY = 9;
	public static final int ADD_CASE_STUD = 10;

}
