package com.calsara.learning.model.feedback;

import java.util.List;

/**
 * How feedback is asked for one module, read from assets/feedback.json. separator tells the
 * entries of one module apart; label is the name of a string resource.
 */
public class ModuleRatingModel {
    private String module;

    private String separator;

    private String label;

    private List<RatingModel> ratings;

    private boolean random;

    private boolean showClose;

    private boolean showFirstTime;

    public String getModule() {
        return module;
    }

    public String getSeparator() {
        return separator;
    }

    public String getLabel() {
        return label;
    }

    public List<RatingModel> getRatings() {
        return ratings;
    }

    public boolean isRandom() {
        return random;
    }

    public boolean isShowClose() {
        return showClose;
    }

    public boolean isShowFirstTime() {
        return showFirstTime;
    }
}
