/*
 * Pairs a piece of marked text with an index range held as an android.util.Pair; since that Pair's
 * fields are final, changing the range means setting a new Pair.
 */
package com.calsara.learning.model;

import android.util.Pair;

public class UserTextMarker {
    private Pair<Integer, Integer> markedIndex;
    private String markedText;

    public Pair<Integer, Integer> getMarkedIndex() {
        return markedIndex;
    }

    public void setMarkedIndex(Pair<Integer, Integer> markedIndex) {
        this.markedIndex = markedIndex;
    }

    public String getMarkedText() {
        return markedText;
    }

    public void setMarkedText(String markedText) {
        this.markedText = markedText;
    }
}
