/*
 * Gives five video categories the int codes 1 to 5. Java serializes enums by constant name, so the
 * code is not what gets written.
 */
package com.calsara.learning.enums;

import java.io.Serializable;

public enum VideoCategory implements Serializable {
    CLASSROOM(1),
    GYAN(2),
    MASTER(3),
    HELP(4),
    ANY(5);


    private int category;

    VideoCategory(final int category){
        this.category = category;
    }

    public int getCategory() {
        return category;
    }
}
