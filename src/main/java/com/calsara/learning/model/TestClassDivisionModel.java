/*
 * One class and division pair; TestGroupModel holds a list of these, hence Serializable.
 */
package com.calsara.learning.model;

import java.io.Serializable;

public class TestClassDivisionModel implements Serializable {
    private int classId;
    private int divisionId;

    public int getClassId() {
        return classId;
    }

    public int getDivisionId() {
        return divisionId;
    }
}
