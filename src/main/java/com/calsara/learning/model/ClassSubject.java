/*
 * Ties a class, a subject and its chapters under one id. Every field has a getter and none has a
 * setter, so nothing here changes them.
 */
package com.calsara.learning.model;

import java.util.List;

public class ClassSubject {
    private int id;
    private ClassModel clz;
    private SubjectModel subject;
    private List<ChapterModel> chapters;

    public int getId() {
        return id;
    }

    public ClassModel getClz() {
        return clz;
    }

    public SubjectModel getSubject() {
        return subject;
    }

    /**
     * May be null when the server sends no chapters.
     */
    public List<ChapterModel> getChapters() {
        return chapters;
    }
}
