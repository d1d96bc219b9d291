/*
 * Maps each aggregation category to an int code and a string resource for its display name. Codes
 * run 1 to 9 in declaration order, and nothing here looks a constant up by code.
 */
package com.calsara.learning.enums;

import android.content.Context;

import com.calsara.learning.R;

public enum AggrType {

    RIGHT(1, R.string.learning_aggrId_1),
    WRONG(2, R.string.learning_aggrId_2),
    Knowledge(3, R.string.learning_aggrId_3),
    Skill(4, R.string.learning_aggrId_4),
    Application(5, R.string.learning_aggrId_5),
    Understanding(6, R.string.learning_aggrId_6),
    Easy(7, R.string.learning_aggrId_7),
    Medium(8, R.string.learning_aggrId_8),
    Difficult(9, R.string.learning_aggrId_9);

    private int strResourceId;
    private int aggrType;

    AggrType(int aggrType, int strResourceId) {
        this.aggrType = aggrType;
        this.strResourceId = strResourceId;
    }

    public int getAggrType() {
        return aggrType;
    }

    /**
     * Resolves the label through the given Context on every call, so the text comes from that
     * Context's resources and is never cached.
     */
    public String getName(Context context) {
        return context.getResources().getString(strResourceId);
    }
}
