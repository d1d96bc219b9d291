/*
 * Gives four section kinds, QUESTION through SOLUTION, the int codes 1 to 4 in declaration order.
 */
package com.calsara.learning.enums;

public enum ErrorSectionType {
    QUESTION(1),
    OPTIONS(2),
    ANSWER(3),
    SOLUTION(4);

    private int sectionType;
    ErrorSectionType(int sectionType){
        this.sectionType=sectionType;
    }

    public int getSectionType() {
        return sectionType;
    }
}
