// Stand-in for MPAndroidChart's BubbleData: x-labels and the bubble data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class BubbleData extends ChartData<BubbleDataSet> {

    public BubbleData(List<String> xVals, BubbleDataSet dataSet) {
        super(xVals, dataSet);
    }
}
