/*
 * A test built either empty by the no-arg constructor or from a TestModel, whose details each
 * become one Question in the same order.
 */
package com.calsara.learning.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A test as the test screens show it, with its questions.
 */
public class Test {
    private int id;
    private String name;
    private int typeId;
    private int subjectId;
    /**
     * Minutes.
     */
    private int duration;
    private Date endTime;
    /**
     * 1 shows the answers.
     */
    private int displayAnswers;
    /**
     * Boxed array taken by reference from TestModel, so changing one changes the other.
     */
    private Integer[] chapterIds;
    private List<String> chapterNames;
    private List<Question> questions;

    /**
     * Leaves every field at its default, so questions stays null here.
     */
    public Test() {
    }

    /**
     * Converts an assessment test; each detail becomes a Question. chapterNames stays null.
     */
    public Test(TestModel testModel) {
        this.id = testModel.getId();
        this.name = testModel.getName();
        this.typeId = testModel.getTypeId();
        this.subjectId = testModel.getSubjectId();
        // Copied as minutes: a 45-minute TestModel gives duration 45.
        this.duration = testModel.getDuration();
        this.endTime = testModel.getEndTime();
        this.displayAnswers = testModel.getDisplayAnswers();
        this.chapterIds = testModel.getChapters();
        // Starting from an empty list keeps questions non-null after this constructor even when
        // details is null.
        this.questions = new ArrayList<>();
        if (testModel.getDetails() != null) {
            // Each TestDetailModel becomes one Question in order: 3 details give 3 questions at
            // indexes 0 to 2.
            for (TestDetailModel detail : testModel.getDetails()) {
                questions.add(new Question(detail));
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public int getDuration() {
        return duration;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getDisplayAnswers() {
        return displayAnswers;
    }

    public Integer[] getChapterIds() {
        return chapterIds;
    }

    public List<String> getChapterNames() {
        return chapterNames;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
