// Stand-in for MPAndroidChart's HorizontalBarChart: the bar chart drawn with bars growing to the right, top to bottom.
package com.github.mikephil.charting.charts;

import android.content.Context;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    @Override
    boolean isHorizontal() {
        return true;
    }
}
