/*
 * Read-only class id and name; nothing here sets them.
 */
package com.calsara.learning.model;

public class ClassModel {
    private int id;

    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
