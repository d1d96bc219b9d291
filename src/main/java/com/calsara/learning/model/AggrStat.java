/*
 * Plain holder for three int values, aggrId, aggrValue and groupId, each read and written through
 * its own getter and setter with no checks.
 */
package com.calsara.learning.model;

public class AggrStat {
    private int aggrId;
    private int aggrValue;
    private int groupId;

    public int getAggrId() {
        return aggrId;
    }

    public void setAggrId(int aggrId) {
        this.aggrId = aggrId;
    }

    public void setAggrValue(int aggrValue) {
        this.aggrValue = aggrValue;
    }

    public int getAggrValue() {
        return aggrValue;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
