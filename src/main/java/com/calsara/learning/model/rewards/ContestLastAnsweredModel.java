/*
 * Serializable bean holding a user id, an answer date kept as a string, a correctness flag and a
 * count, each read and written through a plain getter and setter with no checks.
 */
package com.calsara.learning.model.rewards;

import java.io.Serializable;

public class ContestLastAnsweredModel implements Serializable {
    private int userId;

    /**
     * Stored as a String, so no date parsing or validation happens here; whatever text a caller
     * sets is returned unchanged.
     */
    private String ansDate;

    private boolean answdCorrect;

    private int count;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAnsDate() {
        return ansDate;
    }

    public void setAnsDate(String ansDate) {
        this.ansDate = ansDate;
    }

    public boolean isAnswdCorrect() {
        return answdCorrect;
    }

    public void setAnswdCorrect(boolean answdCorrect) {
        this.answdCorrect = answdCorrect;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
