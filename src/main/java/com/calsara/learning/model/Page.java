/*
 * A page number and its paragraphs. Both constructors leave paragraphs null, so callers must call
 * setParagraphs before iterating getParagraphs.
 */
package com.calsara.learning.model;

import java.util.List;

public class Page {
    private int pageNo;
    private List<Paragraph> paragraphs;

    public Page() {
    }

    public Page(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageNo() {
        return pageNo;
    }

    public List<Paragraph> getParagraphs() {
        return paragraphs;
    }

    public void setParagraphs(List<Paragraph> paragraphs) {
        this.paragraphs = paragraphs;
    }
}
