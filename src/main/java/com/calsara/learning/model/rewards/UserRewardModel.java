/*
 * Mutable bean pairing a points value with a reward group name, with plain accessors and no
 * validation.
 */
package com.calsara.learning.model.rewards;

public class UserRewardModel {
    /**
     * A float, so fractional point values such as 2.5 are kept as given.
     */
    private float points;

    private String rewardGroup;

    public float getPoints() {
        return points;
    }

    public void setPoints(float points) {
        this.points = points;
    }

    public String getRewardGroup() {
        return rewardGroup;
    }

    public void setRewardGroup(String rewardGroup) {
        this.rewardGroup = rewardGroup;
    }
}
