// Stand-in for MPAndroidChart's BubbleEntry: a value at an x-index with a bubble size.
package com.github.mikephil.charting.data;

public class BubbleEntry extends Entry {
    private final float size;

    public BubbleEntry(int xIndex, float val, float size) {
        super(val, xIndex);
        this.size = size;
    }

    public float getSize() {
        return size;
    }
}
