/*
 * Read-only record of text marked in a chapter: its own id, the chapter id and the text.
 */
package com.calsara.learning.model;

public class UserChapterMarkedText {
    private int id;
    private int chapterId;
    private String markedText;

    public int getId() {
        return id;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getMarkedText() {
        return markedText;
    }
}
