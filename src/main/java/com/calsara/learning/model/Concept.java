package com.calsara.learning.model;

/**
 * A chapter concept with the user's score on it.
 */
public class Concept extends ChapterConceptModel {
    private float score;

    public float getScore() {
        return score;
    }
}
