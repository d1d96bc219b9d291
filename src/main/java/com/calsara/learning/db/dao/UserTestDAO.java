package com.calsara.learning.db.dao;

import java.util.List;

/**
 * User tests are kept by user test id under the user's name.
 */
public interface UserTestDAO {

    void persist(int userTestId, String userName);
    /**
     * Unlike persist, this variant is meant to skip the write when the id is already
     * stored for that user.
     */
    void persistIfNotExists(int userTestId, String userName);
    int getId(String userName);
    void delete(String userTestId);
    void deleteIds(List<Integer> ids);
    /**
     * The user's name is passed; the current time is taken by the implementation.
     */
    List<Integer> getExpiredIds(String userName);
}
