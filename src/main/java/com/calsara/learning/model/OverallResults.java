/*
 * Test-wide results: total marks, the average score and one IndividualUserScore per student, all
 * read-only.
 */
package com.calsara.learning.model;

import java.util.List;

public class OverallResults {
    private int marks;
    private float avgScore;
    private List<IndividualUserScore> scores;

    public int getMarks() {
        return marks;
    }

    public float getAvgScore() {
        return avgScore;
    }

    public List<IndividualUserScore> getScores() {
        return scores;
    }
}
