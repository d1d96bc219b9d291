/*
 * Declares persistence for single user tests, mirroring the group contract: create, save or
 * submit, status updates, existence checks, answers by test id, in-progress listing, deletion and
 * pruning by age in days.
 */
package com.calsara.learning.db.dao;

import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.model.UserTestResultModel;

import java.util.List;

public interface UserTestModelDAO {
    void saveOrSubmitUserTest(UserTestModel userTest);
    void saveUserTest(UserTestModel userTest);
    void createUserTest(UserTestModel userTest);
    void updateStatus(UserTestModel model);
    List<UserTestResultModel> getUserAnswers(int userTestId);
    boolean isUserTestExists(UserTestModel userTest);
    void deleteOldUserAnswers(int days);
    List<UserTestModel> getInProgressTests();
    void deleteUserTest(int userTestId);
}
