/*
 * Declares the storage contract for tests: insert one, list by an id, fetch one by id, delete one.
 */
package com.calsara.learning.db.dao;

import com.calsara.learning.model.TestModel;

import java.util.List;

public interface TestDAO {

    public void insertTest(TestModel test);
    public List<TestModel> getTests(int id);
    public TestModel getTest(int id);
    public void deleteTest(int id);

}
