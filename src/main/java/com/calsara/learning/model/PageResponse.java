/*
 * Generic page of items with paging counters; items has no setter, so it is null unless filled
 * from outside. With pages counted from 1, currentPage 3 of totalPages 3 is the last page.
 */
package com.calsara.learning.model;

import java.util.List;

/**
 * One page of items. Pages count from 1.
 */
public class PageResponse<T> {
    private List<T> items;
    private int currentPage;
    private int totalPages;

    public PageResponse() {
    }

    /**
     * Sets only the counters; items stays null.
     */
    public PageResponse(int currentPage, int totalPages) {
        this.currentPage = currentPage;
        this.totalPages = totalPages;
    }

    public List<T> getItems() {
        return items;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
