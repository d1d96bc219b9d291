// Stand-in for MPAndroidChart's YAxis: keeps the range it is given (NaN when unset); no axis line or grid is drawn.
package com.github.mikephil.charting.components;

public class YAxis {
    private float axisMax = Float.NaN;
    private float axisMin = Float.NaN;

    public void setEnabled(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisMaxValue(float max) {
        axisMax = max;
    }

    public void setAxisMinValue(float min) {
        axisMin = min;
    }

    public float getAxisMaxValue() {
        return axisMax;
    }

    public float getAxisMinValue() {
        return axisMin;
    }
}
