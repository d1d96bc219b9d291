/*
 * Serializable holder for a chapter's id, names, optional classSubjectId and two test counters,
 * where identity comes from the int id alone.
 */
package com.calsara.learning.model;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class Chapter implements Serializable {
    private int id;

    private String name;

    private String subName;

    /**
     * Boxed so it can be null; getClassSubjectId returns null until setClassSubjectId is given a
     * value.
     */
    private Integer classSubjectId;

    private int testCount;

    private int testTakenCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public Integer getClassSubjectId() {
        return classSubjectId;
    }

    public void setClassSubjectId(Integer classSubjectId) {
        this.classSubjectId = classSubjectId;
    }

    public int getTestCount() {
        return testCount;
    }

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    public int getTestTakenCount() {
        return testTakenCount;
    }

    public void setTestTakenCount(int testTakenCount) {
        this.testTakenCount = testTakenCount;
    }

    @Override
    public String toString() {
        // Returns the name field as it stands, so it is null until setName is called.
        return name;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        Chapter chapter = (Chapter)obj;
        // A null argument gives false. Otherwise two chapters are equal when their ids match,
        // whatever their names or counts differ.
        if(chapter == null)
            return false;
        return id == chapter.getId() ? true : false;
    }

    @Override
    public int hashCode() {
        // Returns id itself, so chapters that are equal by id share a hash code and HashSet and
        // HashMap lookups agree with equals.
        return id;
    }
}
