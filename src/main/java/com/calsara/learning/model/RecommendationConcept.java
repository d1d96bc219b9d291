/*
 * Read-only recommendation: general concepts and strong concepts as separate lists, user titbits
 * and an overall score; a list stays null unless filled from outside.
 */
package com.calsara.learning.model;

import java.util.List;

public class RecommendationConcept {
    private List<Concept> concepts;
    private List<Concept> strongConcepts;
    private List<UserTitbits> titbits;
    private float overallScore;

    public List<Concept> getConcepts() {
        return concepts;
    }

    public List<Concept> getStrongConcepts() {
        return strongConcepts;
    }

    public List<UserTitbits> getTitbits() {
        return titbits;
    }

    public float getOverallScore() {
        return overallScore;
    }
}
