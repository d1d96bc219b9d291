/*
 * Declares create, read, update and delete operations on a user's contest answer record, each
 * keyed by user id.
 */
package com.calsara.learning.db.dao;

import com.calsara.learning.model.rewards.ContestLastAnsweredModel;

public interface ContestLastAnsweredDAO {

	public void add(int userId);

	public ContestLastAnsweredModel get(int userId);

	public void update(ContestLastAnsweredModel model);

	public void delete(int userId);

}
