/*
 * Holds one counselling type, TELEPHONIC, carrying the int code 1.
 */
package com.calsara.learning.enums;

public enum CounselType {
    TELEPHONIC(1);


    private int type;

    CounselType(final int type){
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
