/*
 * Plain record for a user's titbit entry: ids, a description, concept fields and two counters,
 * each exposed through a direct getter and setter with no checks.
 */
package com.calsara.learning.model;

public class UserTitbits {
    /**
     * The field name starts with a capital; setId can assign Id without this because Java names
     * are case-sensitive, so the parameter id does not shadow it.
     */
    private int Id;
    private int markId;
    private int userId;
    private int utId;
    private String description;
    private String chapterConcept;
    private int conceptId;
    private int countOfImportant;
    private int countOfDifficult;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getMarkId() {
        return markId;
    }

    public void setMarkId(int markId) {
        this.markId = markId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Accessor names differ from the field: getUserTitbitId and setUserTitbitId read and write
     * utId, so a search for getUtId finds nothing.
     */
    public int getUserTitbitId() {
        return utId;
    }

    public void setUserTitbitId(int utId) {
        this.utId = utId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChapterConcept() {
        return chapterConcept;
    }

    public void setChapterConcept(String chapterConcept) {
        this.chapterConcept = chapterConcept;
    }

    public int getConceptId() {
        return conceptId;
    }

    public void setConceptId(int conceptId) {
        this.conceptId = conceptId;
    }

    /**
     * Counts are stored exactly as given; nothing here increments them or keeps them non-negative.
     */
    public int getCountOfImportant() {
        return countOfImportant;
    }

    public void setCountOfImportant(int countOfImportant) {
        this.countOfImportant = countOfImportant;
    }

    public int getCountOfDifficult() {
        return countOfDifficult;
    }

    public void setCountOfDifficult(int countOfDifficult) {
        this.countOfDifficult = countOfDifficult;
    }
}
