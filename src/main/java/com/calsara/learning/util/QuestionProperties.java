/*
 * Maps numeric question codes to display labels through three static SparseArray tables. The
 * tables are filled once in a static initializer and read by three lookup methods.
 */
package com.calsara.learning.util;

import android.util.SparseArray;

public class QuestionProperties {
    private static final SparseArray<String> evaMap;
    private static final SparseArray<String> levelMap;
    private static final SparseArray<String> aggrLevelMap;

    static {
        evaMap = new SparseArray<>();
        evaMap.put(1, "Knowledge");
        evaMap.put(2, "Skill");
        evaMap.put(3, "Application");
        evaMap.put(4, "Understanding");
        // Levels 1 to 4 read Easy, 5 to 7 Medium and 8 to 10 Difficult, so getDiffLevel(6) returns
        // Medium.
        levelMap = new SparseArray<>();
        levelMap.put(1, "Easy");
        levelMap.put(2, "Easy");
        levelMap.put(3, "Easy");
        levelMap.put(4, "Easy");
        levelMap.put(5, "Medium");
        levelMap.put(6, "Medium");
        levelMap.put(7, "Medium");
        levelMap.put(8, "Difficult");
        levelMap.put(9, "Difficult");
        levelMap.put(10, "Difficult");
        // A three-step scale on which 2 means Medium, whereas 2 in levelMap means Easy.
        aggrLevelMap = new SparseArray<>();
        aggrLevelMap.put(1, "Easy");
        aggrLevelMap.put(2, "Medium");
        aggrLevelMap.put(3, "Difficult");
    }

    /**
     * SparseArray.get returns null for a key with no entry, so a code of 0 or 5 here yields null.
     */
    public static String getEvaluationType(final int evaluationType) {
        return evaMap.get(evaluationType);
    }

    public static String getDiffLevel(final int level) {
        return levelMap.get(level);
    }

    public static String getAggrDiffLevel(final int level) {
        return aggrLevelMap.get(level);
    }
}
