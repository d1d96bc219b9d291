package com.calsara.learning.db.dao;

public interface FeedbackTimeDAO {
	public void saveFeedbackTime(String userId, String mName, String mDetail,
			long feedbackTime);

	public void updateFeedbackTime(String userId, String mName, String mDetail,
			long feedbackTime);

	public long getFeedbackTime(String userId, String mName, String mDetail);
}
