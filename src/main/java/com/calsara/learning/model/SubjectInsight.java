/*
 * A single read-only description text; null until filled.
 */
package com.calsara.learning.model;

public class SubjectInsight {
    private String description;

    public String getDescription() {
        return description;
    }
}
