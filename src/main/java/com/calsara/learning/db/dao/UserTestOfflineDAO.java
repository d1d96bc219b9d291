package com.calsara.learning.db.dao;

import com.calsara.learning.model.UserTestModel;

import java.util.List;

/**
 * Contract for tests taken offline, keyed by user and test id.
 */
public interface UserTestOfflineDAO {

    void saveUserTest(UserTestModel userTestModel);
    /**
     * Returns the created model so the caller has its assigned id.
     */
    UserTestModel createUserTest(int userId, int testId);
    UserTestModel submitUserTest(UserTestModel userTestModel);
    /**
     * Takes several test ids but yields a single int id.
     */
    int getRunningUserTestId(int userId, List<Integer> testIds);
    UserTestModel getUserTest(int userTestId);
    List<UserTestModel> getOfflineAnswers(int testId);
    void cancelUserTest(int userTestId);
    void deleteUserTestOffline(int testId);
    /**
     * orgId is the id of the user's organisation.
     */
    List<UserTestModel> getUserTests(int userId, int orgId);

}
