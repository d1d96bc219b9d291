/*
 * A division's id and name; with no setters, both stay read-only here.
 */
package com.calsara.learning.model;

public class DivisionModel {
    private int id;

    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
