/*
 * Holds one user record: user id, user name, password, first, middle and last name, and class and
 * class-subject ids. Every field except the password has a setter, so code outside this class can
 * only read the password back.
 */
package com.calsara.learning.model;

/**
 * A user that can log in offline: one row of the SQLite User table. The password is kept
 * Base64-encoded.
 */
public class UserDetailLightModel {
    /**
     * userId, classSubjectid and classId are primitive ints, so a value that was never set reads
     * as 0, not null.
     */
    private int userId;

    private String username;

    private String password;

    private String firstName;

    private String middleName;

    private String lastName;

    /**
     * The getter and setter both keep the lower-case "id" of the field name, so they pair as one
     * property under that exact spelling.
     */
    private int classSubjectid;

    private int classId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public int getClassSubjectid() {
        return classSubjectid;
    }

    public void setClassSubjectid(int classSubjectid) {
        this.classSubjectid = classSubjectid;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }
}
