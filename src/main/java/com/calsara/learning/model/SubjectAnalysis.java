/*
 * Analysis of one subject in one class, keyed by subId and classId, with its list of AggrStat
 * entries; all read-only.
 */
package com.calsara.learning.model;

import java.util.List;

public class SubjectAnalysis {
    private int subId;
    private int classId;
    private List<AggrStat> aggrStats;

    public int getSubId() {
        return subId;
    }

    public int getClassId() {
        return classId;
    }

    public List<AggrStat> getAggrStats() {
        return aggrStats;
    }
}
