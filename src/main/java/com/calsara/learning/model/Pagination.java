/*
 * Read-only page count; noOfPages is 0 until filled.
 */
package com.calsara.learning.model;

public class Pagination {
    private int noOfPages;

    public int getNoOfPages() {
        return noOfPages;
    }
}
