package com.calsara.learning.db.dao;

import com.calsara.learning.model.UserTestModel;

import java.util.List;

/**
 * Contract for tests taken offline, keyed by user, chapter and test id.
 */
public interface UserTestOfflineDAO {

    void saveUserTest(UserTestModel userTestModel);
    /**
     * Returns the created model so the caller has its assigned id.
     */
    UserTestModel createUserTest(int userId, int chapterId);
    UserTestModel submitUserTest(UserTestModel userTestModel);
    /**
     * Takes several chapter ids but yields a single int id.
     */
    int getRunningUserTestId(int userId, List<Integer> chapterIds);
    UserTestModel getUserTest(int userTestId);
    List<UserTestModel> getOfflineAnswers(int chapterId);
    void cancelUserTest(int userTestId);
    void deleteUserTestOffline(int userTestId);
    /**
     * status is a raw int, such as Status.getStatus().
     */
    List<UserTestModel> getUserTests(int chapterId, int status);

}
