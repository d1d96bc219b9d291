/*
 * Settable fields are only id, online and timeLeft; everything else is read-only. Test's
 * constructor copies the fields it needs and turns each detail into a Question.
 */
package com.calsara.learning.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An assessment test as the server sends it; also stored whole as JSON in the SQLite Test table.
 * Boxed fields are null when the server leaves them out.
 */
public class TestModel implements Serializable {
    private int id;
    private String name;
    /**
     * displayName is separate from name; neither is derived from the other here.
     */
    private String displayName;
    private int typeId;
    private int orgId;
    /**
     * A class-subject id.
     */
    private int subjectId;
    /**
     * Boxed array that Test receives by reference as its chapterIds.
     */
    private Integer[] chapters;
    /**
     * levelId, marks and noOfQuestions are boxed, so each getter can return null; check before
     * unboxing into an int.
     */
    private Integer levelId;
    private Integer marks;
    private Integer noOfQuestions;
    /**
     * Minutes.
     */
    private int duration;
    private Date startTime;
    private Date endTime;
    /**
     * Epoch millis twin of startTime.
     */
    private long startTimeMillis;
    private Date serverTime;
    /**
     * Three-state: null when absent, else true or false; setOnline can overwrite it.
     */
    private Boolean online;
    /**
     * publish and linked are primitives, so they default to false.
     */
    private boolean publish;
    private boolean linked;
    /**
     * testCategoryId, testGroupId and quePatternId are boxed and may be null.
     */
    private Integer testCategoryId;
    private Integer testGroupId;
    private Integer quePatternId;
    /**
     * An int rather than a boolean; Test copies it unchanged.
     */
    private int displayAnswers;
    private long timeLeft;
    /**
     * Test's constructor tolerates a null list here and makes one Question per entry.
     */
    private List<TestDetailModel> details;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public Integer[] getChapters() {
        return chapters;
    }

    public Integer getLevelId() {
        return levelId;
    }

    public Integer getMarks() {
        return marks;
    }

    public Integer getNoOfQuestions() {
        return noOfQuestions;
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

    public Date getServerTime() {
        return serverTime;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public boolean isPublish() {
        return publish;
    }

    public boolean getLinked() {
        return linked;
    }

    public Integer getTestCategoryId() {
        return testCategoryId;
    }

    public Integer getTestGroupId() {
        return testGroupId;
    }

    public Integer getQuePatternId() {
        return quePatternId;
    }

    public int getDisplayAnswers() {
        return displayAnswers;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    public List<TestDetailModel> getDetails() {
        return details;
    }
}
