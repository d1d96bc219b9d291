package com.calsara.learning.model;

import java.io.Serializable;

/**
 * An option of a QuestionModel. isCorrect is null when the server leaves it out.
 */
public class OptionModel implements Serializable {
    private int id;
    private String description;
    private String imgUrl;
    private Integer isCorrect;

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(Integer isCorrect) {
        this.isCorrect = isCorrect;
    }
}
