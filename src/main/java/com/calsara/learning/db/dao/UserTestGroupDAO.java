/*
 * Declares persistence for user test groups. It covers creating a group, saving or submitting it,
 * and saving one test within it. It also covers status updates, existence checks, listing groups
 * in progress, and deleting a group or answers older than a number of days.
 */
package com.calsara.learning.db.dao;

import android.util.SparseArray;

import com.calsara.learning.model.UserTestGroupModel;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.model.UserTestResultModel;

import java.util.List;

public interface UserTestGroupDAO {
    void saveOrSubmitUserTestGroup(UserTestGroupModel userTestGroup);
    void saveUserTest(UserTestModel userTest);
    void createUserTestGroup(UserTestGroupModel userTestGroup);
    void updateStatus(UserTestGroupModel model);
    /**
     * Answers come back as a SparseArray of result lists keyed by int, so a missing key yields
     * null rather than an empty list.
     */
    SparseArray<List<UserTestResultModel>> getUserAnswers(int userTestGroupId);
    boolean isUserTestGroupExists(UserTestGroupModel userTestGroup);
    /**
     * Takes a number of days; answers stored longer ago than that are deleted.
     */
    void deleteOldUserAnswers(int days);
    List<UserTestGroupModel> getInProgressTestGroupModel();
    void deleteUserTestGroup(int userTestGroupId);
}
