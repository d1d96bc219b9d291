/*
 * Mutable option used by Question; its compareTo lets Collections.sort order a list of options by
 * ascending id.
 */
package com.calsara.learning.model;

/**
 * An option of a Question. Options sort by id.
 */
public class Option implements Comparable<Option> {
    private int id;
    private String description;
    private String imgUrl;
    /**
     * 1 marks the correct option.
     */
    private int isCorrect;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(int isCorrect) {
        this.isCorrect = isCorrect;
    }

    /**
     * Integer.compare avoids the overflow that subtraction would hit: ids Integer.MIN_VALUE and 1
     * give a negative result, whereas MIN_VALUE minus 1 wraps to a positive one. Equal ids compare
     * as 0.
     */
    @Override
    public int compareTo(Option other) {
        return Integer.compare(id, other.id);
    }
}
