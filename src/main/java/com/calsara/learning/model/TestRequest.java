/*
 * Only setters exist; unset ints stay 0 and unset lists stay null. displayAnswers and isPublish
 * are ints, where TestModel uses an int and a boolean.
 */
package com.calsara.learning.model;

import java.util.List;

/**
 * Request to create a user test; typeId is a TestType code.
 */
public class TestRequest {
    private int testId;
    private String name;
    /**
     * chapterIds and conceptIds are lists of ids; a null list stays null rather than becoming
     * empty.
     */
    private List<Integer> chapterIds;
    private List<Integer> conceptIds;
    private int typeId;
    private int displayAnswers;
    private int isPublish;

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChapterIds(List<Integer> chapterIds) {
        this.chapterIds = chapterIds;
    }

    public void setConceptIds(List<Integer> conceptIds) {
        this.conceptIds = conceptIds;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setDisplayAnswers(int displayAnswers) {
        this.displayAnswers = displayAnswers;
    }

    public void setIsPublish(int isPublish) {
        this.isPublish = isPublish;
    }
}
