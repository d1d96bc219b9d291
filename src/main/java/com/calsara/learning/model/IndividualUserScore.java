/*
 * One student's row in test results, read-only, with score a float so fractional marks survive and
 * rank a whole number.
 */
package com.calsara.learning.model;

public class IndividualUserScore {
    private int rank;
    private String studentName;
    private float score;
    /**
     * A Status code.
     */
    private int status;

    public int getRank() {
        return rank;
    }

    public String getStudentName() {
        return studentName;
    }

    public float getScore() {
        return score;
    }

    public int getStatus() {
        return status;
    }
}
