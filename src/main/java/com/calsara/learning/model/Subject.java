/*
 * Serializable subject with its class, chapters and display icon; only id and name have setters,
 * the rest are read-only.
 */
package com.calsara.learning.model;

import java.io.Serializable;
import java.util.List;

public class Subject implements Serializable {
    private int id;
    private String name;
    private int classId;
    private String className;
    /**
     * Kept apart from id; the class never derives one from the other.
     */
    private int actualSubId;
    private int clientMenuId;
    /**
     * Icon held as a String, not a Drawable; it must be resolved to an image elsewhere.
     */
    private String drawableIcon;
    private List<Chapter> chapters;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public int getActualSubId() {
        return actualSubId;
    }

    public int getClientMenuId() {
        return clientMenuId;
    }

    public String getDrawableIcon() {
        return drawableIcon;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    /**
     * Returns the name, which spinners and lists show.
     */
    @Override
    public String toString() {
        // A null name makes this return null.
        return name;
    }
}
