package com.calsara.learning.model;

import java.util.List;

/**
 * The test a user left running. testIds are tests that may run offline; otherwise id is the user
 * test id, or the user test group id when groupTest is true.
 */
public class RunningTestModel {
    private Integer id;

    private List<Integer> testIds;

    private Boolean groupTest;

    public Integer getId() {
        return id;
    }

    public List<Integer> getTestIds() {
        return testIds;
    }

    public Boolean getGroupTest() {
        return groupTest;
    }
}
