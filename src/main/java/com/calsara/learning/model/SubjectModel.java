/*
 * Serializable subject tied to a course by courseId; unlike Subject it has no class, chapters or
 * setters.
 */
package com.calsara.learning.model;

import java.io.Serializable;

public class SubjectModel implements Serializable {
    private int id;
    private String name;
    private int courseId;
    private String drawableIcon;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getDrawableIcon() {
        return drawableIcon;
    }
}
