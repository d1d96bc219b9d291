/*
 * Collects Condition objects in insertion order, starting from an empty list.
 */
package com.calsara.learning.model;

import java.util.ArrayList;
import java.util.List;

public class Filtering {
    private List<Condition> conditions = new ArrayList<>();

    public void addCondition(Condition condition) {
        conditions.add(condition);
    }
}
