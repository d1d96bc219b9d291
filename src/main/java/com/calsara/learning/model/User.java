/*
 * Holds the logged-in user: a numeric id, a name, the profile, a role list, an expiry date and a
 * flag for college details. Only the profile and the college flag have setters here, so code
 * outside this class can only read the id, name, roles and expiry date.
 */
package com.calsara.learning.model;

import java.util.Date;
import java.util.List;

/**
 * The logged-in user, as the server sends it and as it is kept in the "user_details" preference.
 */
public class User {
    private int id;

    private String name;

    private UserDetails userDetails;

    private List<UserRole> roles;

    private Date validUpTo;

    private boolean collegeDetailExists;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public List<UserRole> getRoles() {
        return roles;
    }

    public Date getValidUpTo() {
        return validUpTo;
    }

    public boolean isCollegeDetailExists() {
        return collegeDetailExists;
    }

    public void setCollegeDetailExists(boolean collegeDetailExists) {
        this.collegeDetailExists = collegeDetailExists;
    }
}
