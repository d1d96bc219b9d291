/*
 * Serializable group test; every field is read-only except timeLeft, the only one with a setter.
 */
package com.calsara.learning.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A group test made of several subject tests.
 */
public class TestGroupModel implements Serializable {
    private int id;
    private String name;
    private int classId;
    /**
     * The class and division pairs this group applies to; null unless filled.
     */
    private List<TestClassDivisionModel> divisions;
    /**
     * Minutes.
     */
    private int duration;
    private Date startTime;
    private Date endTime;
    /**
     * Epoch millis of startTime, kept next to the Date; both come in together and nothing here
     * keeps them in step.
     */
    private long startTimeMillis;
    /**
     * One entry per subject test in the group.
     */
    private List<TestGroupSubjectModel> subjects;
    /**
     * -1 means no exam pattern (no section labels).
     */
    private int examPattern;
    /**
     * showResult, displayAnswers and multiOrg default to false, and their getters use the get
     * prefix.
     */
    private boolean showResult;
    private boolean displayAnswers;
    private boolean multiOrg;
    /**
     * Changed through setTimeLeft; its unit is not fixed by this class.
     */
    private long timeLeft;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getClassId() {
        return classId;
    }

    public List<TestClassDivisionModel> getDivisions() {
        return divisions;
    }

    public int getDuration() {
        return duration;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public List<TestGroupSubjectModel> getSubjects() {
        return subjects;
    }

    public int getExamPattern() {
        return examPattern;
    }

    public boolean getShowResult() {
        return showResult;
    }

    public boolean getDisplayAnswers() {
        return displayAnswers;
    }

    public boolean getMultiOrg() {
        return multiOrg;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }
}
