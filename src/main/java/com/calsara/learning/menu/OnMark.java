package com.calsara.learning.menu;

/*
This interface is applicable for
Mark as Important, Mark as Difficult
 */
public interface OnMark {

    /**
     * Callers pass 1 for important, 2 for difficult and -1 to clear.
     */
    void onMark(int mark);

    int getMarkId();

}
