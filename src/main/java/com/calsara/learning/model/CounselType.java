package com.calsara.learning.model;

/**
 * A counsel type from the server's list. Not the enum of the same name: this one is shown in a
 * spinner, which displays toString().
 */
public class CounselType {
    private int id;

    private String name;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
