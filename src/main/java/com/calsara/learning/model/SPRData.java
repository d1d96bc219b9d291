/*
 * Serializable holder for one SPRData entry. It carries ids (its own, chapter, subId, concept,
 * user and userSPRId), a display order, URL, description, difficulty level, evaluation type id and
 * name, concept name, an examAppeared string, a marked value and two marked totals. Each field has
 * a plain getter and setter. None of them derives, checks or links values, so keeping them
 * consistent is up to the caller.
 */
package com.calsara.learning.model;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so Java serialization needs no other Serializable types
 * to write an instance.
 */
public class SPRData implements Serializable {
    private int id;
    private int chapterId;
    private int subId;
    private int conceptId;
    /**
     * Defaults to 0 until setDisplayOrder is called.
     */
    private int displayOrder;
    private String url;
    private String description;
    private int difficultyLevel;
    private int evaluationTypeId;
    /**
     * evaluationName is kept alongside evaluationTypeId, and setting one does not update the
     * other.
     */
    private String evaluationName;
    private String conceptName;
    private int userId;
    /**
     * userSPRId is an int separate from id; both default to 0 when unset.
     */
    private int userSPRId;
    private String examAppeared;
    /**
     * An int rather than a boolean, so it can hold more than two values; it defaults to 0.
     */
    private int marked;
    /**
     * totalImportantMarked and totalDifficultMarked are stored counts; nothing here recomputes
     * them from marked.
     */
    private int totalImportantMarked;
    private int totalDifficultMarked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSubId() {
        return subId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getConceptId() {
        return conceptId;
    }

    public void setConceptId(int conceptId) {
        this.conceptId = conceptId;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    public void setDifficultyLevel(int difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public int getEvaluationTypeId() {
        return evaluationTypeId;
    }

    public void setEvaluationTypeId(int evaluationTypeId) {
        this.evaluationTypeId = evaluationTypeId;
    }

    public String getEvaluationName() {
        return evaluationName;
    }

    public void setEvaluationName(String evaluationName) {
        this.evaluationName = evaluationName;
    }

    public String getConceptName() {
        return conceptName;
    }

    public void setConceptName(String conceptName) {
        this.conceptName = conceptName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserSPRId() {
        return userSPRId;
    }

    public void setUserSPRId(int userSPRId) {
        this.userSPRId = userSPRId;
    }

    public int getMarked() {
        return marked;
    }

    public void setMarked(int marked) {
        this.marked = marked;
    }

    public String getExamAppeared() {
        return examAppeared;
    }

    public void setExamAppeared(String examAppeared) {
        this.examAppeared = examAppeared;
    }

    public int getTotalImportantMarked() {
        return totalImportantMarked;
    }

    public void setTotalImportantMarked(int totalImportantMarked) {
        this.totalImportantMarked = totalImportantMarked;
    }

    public int getTotalDifficultMarked() {
        return totalDifficultMarked;
    }

    public void setTotalDifficultMarked(int totalDifficultMarked) {
        this.totalDifficultMarked = totalDifficultMarked;
    }
}
