package com.calsara.learning.db.dao;

import java.util.List;

/**
 * Test records are looked up by a String of result ids plus an int chapter id.
 */
public interface UserTestDAO {

    void persist(int chapterId, String userTestResultIds);
    /**
     * Unlike persist, this variant is meant to skip the write when the id string is already
     * stored.
     */
    void persistIfNotExists(int chapterId, String userTestResultIds);
    int getId(String userTestResultIds);
    void delete(String userTestResultIds);
    void deleteIds(List<Integer> ids);
    /**
     * The current time is passed as a String, so callers choose its format.
     */
    List<Integer> getExpiredIds(String now);
}
