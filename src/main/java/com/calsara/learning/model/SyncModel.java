/*
 * Pairs a list of ClassSubject entries with a list of UserDetailLightModel entries. Each list is
 * null until its setter runs, and it is stored as the given reference.
 */
package com.calsara.learning.model;

import java.util.List;

public class SyncModel {
    private List<ClassSubject> subjects;
    private List<UserDetailLightModel> userDetails;

    public List<UserDetailLightModel> getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(List<UserDetailLightModel> userDetails) {
        this.userDetails = userDetails;
    }

    public List<ClassSubject> getSubjects() {
        return subjects;
    }

    public void setSubjects(List<ClassSubject> subjects) {
        this.subjects = subjects;
    }
}
