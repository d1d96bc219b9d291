package com.calsara.learning.model;

import java.io.Serializable;

public class ChapterConceptModel implements Serializable {
    private int id;
    private String name;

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

    /**
     * Equal by id, so a concept chosen before a refetch matches the newly parsed one.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ChapterConceptModel && ((ChapterConceptModel) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
