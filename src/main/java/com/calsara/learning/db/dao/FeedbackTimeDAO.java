/*
 * Declares saving, updating and reading a long time value keyed by the combination of user name,
 * module and detail.
 */
package com.calsara.learning.db.dao;

public interface FeedbackTimeDAO {
	public void saveFeedbackTime(String userName, String module, String detail,
			long feedbackTime);

	public void updateFeedbackTime(String userName, String module, String detail,
			long feedbackTime);

	public long getFeedbackTime(String userName, String module, String detail);
}
