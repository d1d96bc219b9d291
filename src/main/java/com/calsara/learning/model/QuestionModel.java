/*
 * Extends AbstractBaseModel with the fields of a question record. These are chapter, concept,
 * question type, level and evaluation type ids, a nullable score and org id, and text, path and
 * URL fields for the question and its solution. It also holds two boolean flags and a set of
 * OptionModel entries. Every field is plain state behind a getter and setter, with no checks or
 * derived values.
 */
package com.calsara.learning.model;

import java.util.Set;

public class QuestionModel extends AbstractBaseModel {

    private int chapterId;

    private int conceptId;

    private int questionTypeId;

    private int levelId;

    private int evaluationTypeId;

    /**
     * Boxed Float, so a score can be absent. It is null until setScore is called, and unboxing it
     * while null throws NullPointerException.
     */
    private Float score;

    private String description;

    private String quePath;

    private String imageUrl;

    /**
     * solutionPath and solutionUrl are held separately, and setting one leaves the other
     * untouched.
     */
    private String solutionPath;

    private String solutionUrl;

    /**
     * Nullable Integer, null until setOrgId is called.
     */
    private Integer orgId;

    /**
     * Read through isObjType and written through setObjType; it defaults to false.
     */
    private boolean isObjType;

    private boolean isNumerical;

    /**
     * Stored as the reference given to setOptions, so later changes to the passed set show through
     * getOptions.
     */
    private Set<OptionModel> options;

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

    public int getQuestionTypeId() {
        return questionTypeId;
    }

    public void setQuestionTypeId(int questionTypeId) {
        this.questionTypeId = questionTypeId;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public int getEvaluationTypeId() {
        return evaluationTypeId;
    }

    public void setEvaluationTypeId(int evaluationTypeId) {
        this.evaluationTypeId = evaluationTypeId;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQuePath() {
        return quePath;
    }

    public void setQuePath(String quePath) {
        this.quePath = quePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSolutionPath() {
        return solutionPath;
    }

    public void setSolutionPath(String solutionPath) {
        this.solutionPath = solutionPath;
    }

    public String getSolutionUrl() {
        return solutionUrl;
    }

    public void setSolutionUrl(String solutionUrl) {
        this.solutionUrl = solutionUrl;
    }

    public Integer getOrgId() {
        return orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public boolean isObjType() {
        return isObjType;
    }

    public void setObjType(boolean objType) {
        isObjType = objType;
    }

    public Set<OptionModel> getOptions() {
        return options;
    }

    public void setOptions(Set<OptionModel> options) {
        this.options = options;
    }

    public boolean isNumerical() {
        return isNumerical;
    }

    public void setNumerical(boolean numerical) {
        isNumerical = numerical;
    }
}
