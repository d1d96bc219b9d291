// Stand-in for MPAndroidChart's PieDataSet: one entry per slice; slices are drawn without gaps.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

    public PieDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setSliceSpace(float space) {
    }
}
