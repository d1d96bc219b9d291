/*
 * Holds the user's profile: organisation, class and division ids, display, first and last names,
 * gender, phone number, birth date, linked device id and a b2c flag. Only the display name,
 * gender, birth date and device id have setters; everything else is read-only here.
 */
package com.calsara.learning.model;

import java.util.Date;

/**
 * The user's profile. gender is "M" or "F"; deviceId is the uid of the device linked to the user.
 */
public class UserDetails {
    /**
     * orgId, classId and divisionId are primitive ints, so missing values read as 0 rather than
     * null.
     */
    private int orgId;

    private int classId;

    private int divisionId;

    private String displayName;

    private String firstName;

    private String lastName;

    private String gender;

    private String phoneNumber;

    private Date dateOfBirth;

    private String deviceId;

    /**
     * A primitive boolean with no setter: it stays false unless filled when the object is read in.
     */
    private boolean b2c;

    public int getOrgId() {
        return orgId;
    }

    public int getClassId() {
        return classId;
    }

    public int getDivisionId() {
        return divisionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isB2c() {
        return b2c;
    }
}
