/*
 * Holds a question as used here: ids for the question, chapter, concept, level and evaluation
 * type, and flags for multiple answers and numerical input. It also holds an option set, text and
 * path fields, a score and several URLs. It can be built empty and filled through setters. It can
 * also be built from a TestDetailModel: LearningUtil.convertModelToQuestion fills this object from
 * the test detail's question, and the id then comes from the test detail itself.
 */
package com.calsara.learning.model;

import com.calsara.learning.util.LearningUtil;

import java.util.Set;

public class Question {
    private int id;

    private int chapterId;

    private int conceptId;

    private String description;

    private int levelId;

    private int evaluationTypeId;

    private boolean hasMultiAns;

    private boolean isNumerical;

    /**
     * Null until setOptions is called or the conversion fills it. The set is stored as the given
     * reference.
     */
    private Set<Option> options;

    private String quePath;

    /**
     * Primitive float that defaults to 0 until set, unlike the nullable Float score in
     * QuestionModel.
     */
    private float score;

    /**
     * Separate from id. The TestDetailModel constructor writes id itself but does not set
     * actualQId directly.
     */
    private int actualQId;

    private String imageUrl;

    private String examAppeared;

    private String solutionUrl;

    public Question() {
    }

    public Question(TestDetailModel testDetailModel) {
        // Runs before id is assigned, so the id on the next line replaces any id the conversion
        // wrote.
        LearningUtil.convertModelToQuestion(this, testDetailModel.getQuestion());
        // For example, a test detail with id 12 yields getId() == 12, whatever id the nested
        // question carries.
        this.id = testDetailModel.getId();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public Set<Option> getOptions() {
        return options;
    }

    public void setOptions(Set<Option> options) {
        this.options = options;
    }

    public boolean isHasMultiAns() {
        return hasMultiAns;
    }

    public void setHasMultiAns(boolean hasMultiAns) {
        this.hasMultiAns = hasMultiAns;
    }

    public String getQuePath() {
        return quePath;
    }

    public void setQuePath(String quePath) {
        this.quePath = quePath;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getActualQId() {
        return actualQId;
    }

    public void setActualQId(int actualQId) {
        this.actualQId = actualQId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSolutionUrl() {
        return solutionUrl;
    }

    public void setSolutionUrl(String solutionUrl) {
        this.solutionUrl = solutionUrl;
    }

    public boolean isNumerical() {
        return isNumerical;
    }

    public void setNumerical(boolean numerical) {
        isNumerical = numerical;
    }

    public int getEvaluationTypeId() {
        return evaluationTypeId;
    }

    public void setEvaluationTypeId(int evaluationTypeId) {
        this.evaluationTypeId = evaluationTypeId;
    }

    public String getExamAppeared() {
        return examAppeared;
    }

    public void setExamAppeared(String examAppeared) {
        this.examAppeared = examAppeared;
    }
}
