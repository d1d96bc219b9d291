/*
 * Two content kinds, QUESTIONS and PREVIOUS_QUESTIONS, carrying int codes 1 and 2.
 */
package com.calsara.learning.enums;

public enum MyPalContentType {
    QUESTIONS(1),
    PREVIOUS_QUESTIONS(2);


    private int type;

    MyPalContentType(final int type){
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
