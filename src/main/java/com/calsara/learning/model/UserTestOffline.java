/*
 * Read-only row for a test kept on the device: owning user id, test id, a numeric status and the
 * stored answers as UserTestResultModel objects.
 */
package com.calsara.learning.model;

import java.util.List;

/**
 * A row of the SQLite UserTestOffline table.
 */
public class UserTestOffline {
    private int userId;
    private int testId;
    private int status;
    private List<UserTestResultModel> answers;

    public int getUserId() {
        return userId;
    }

    public int getTestId() {
        return testId;
    }

    public int getStatus() {
        return status;
    }

    public List<UserTestResultModel> getAnswers() {
        return answers;
    }
}
