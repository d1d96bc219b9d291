/*
 * Groups a list of AggrStat entries under a chapter, given by chaId and a chapter name.
 */
package com.calsara.learning.model;

import java.util.ArrayList;
import java.util.List;

public class ChapterAnalysis {
    private int chaId;
    private String chapterName;
    private List<AggrStat> aggrStats;

    public int getChaId() {
        return chaId;
    }

    public void setChaId(int chaId) {
        this.chaId = chaId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public List<AggrStat> getAggrStats() {
        // Returns null until the first addAggrStat call, because the list is created lazily.
        return aggrStats;
    }

    public void addAggrStat(AggrStat aggrStat) {
        // Creates the list on the first add. Entries then keep the order they were added in, and
        // duplicates are kept.
        if(aggrStats == null)
            aggrStats = new ArrayList<>();
        aggrStats.add(aggrStat);
    }
}
