package com.calsara.learning.model.feedback;

import java.util.List;

/**
 * One rating a user can pick, with the reasons offered for it. rating and feedbackType are parts
 * of string resource names.
 */
public class RatingModel {
    private String rating;

    private String feedbackType;

    private List<Integer> reasons;

    public String getRating() {
        return rating;
    }

    public String getFeedbackType() {
        return feedbackType;
    }

    public List<Integer> getReasons() {
        return reasons;
    }
}
