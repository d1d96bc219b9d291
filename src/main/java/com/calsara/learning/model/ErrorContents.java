/*
 * Error report on one content, built through setters; only contentId can be read back.
 */
package com.calsara.learning.model;

import java.util.List;

/**
 * Errors reported on a content; sectionId and description are parallel lists.
 */
public class ErrorContents {
    private int typeId;
    private int contentId;
    private List<Integer> sectionId;
    private List<String> description;

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    /**
     * Pair each entry by index with the description list: sectionId 7 at index 0 belongs to the
     * description at index 0.
     */
    public void setSectionId(List<Integer> sectionId) {
        this.sectionId = sectionId;
    }

    public void setDescription(List<String> description) {
        this.description = description;
    }
}
