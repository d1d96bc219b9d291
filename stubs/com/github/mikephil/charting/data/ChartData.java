// Stand-in for MPAndroidChart's ChartData: x-labels, one data set and the value text style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public abstract class ChartData<S extends DataSet<?>> {
    private final List<String> xVals;
    private final S dataSet;
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;

    public ChartData(List<String> xVals, S dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    /**
     * Holds exactly one data set, so only index 0 gives a set, while the library's ChartData keeps
     * a list of them.
     */
    public S getDataSetByIndex(int index) {
        return index == 0 ? dataSet : null;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public String getXVal(int index) {
        return xVals != null && index >= 0 && index < xVals.size() ? xVals.get(index) : "";
    }

    public int getXValCount() {
        return xVals != null ? xVals.size() : 0;
    }
}
