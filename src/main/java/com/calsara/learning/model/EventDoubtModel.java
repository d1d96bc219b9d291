package com.calsara.learning.model;

/**
 * A raised hand in a live class. Event ids are strings, and so are the ids of their doubts.
 */
public class EventDoubtModel {
    private String id;

    public String getId() {
        return id;
    }
}
