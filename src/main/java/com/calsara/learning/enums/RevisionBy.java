/*
 * Two revision groupings, MYCHAPTER and CONCEPT, carrying int codes 1 and 2.
 */
package com.calsara.learning.enums;

public enum RevisionBy {
    MYCHAPTER(1),
    CONCEPT(2);


    private int type;

    RevisionBy(final int type){
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
