/*
 * Builds a bar chart, or a horizontal bar chart when setHorizontalBar(true) was called, from the
 * settings stored in the shared builder fields. Each value in entryData becomes one bar at the x
 * index equal to its list position, and labels names those positions. Only the left y axis is
 * shown, with horizontal grid lines, and the x axis sits at the bottom. build returns null when no
 * data was set.
 */
package com.calsara.learning.charts;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.List;

public class BarChartBuilder extends BaseChartBuilder {
    /**
     * 0, the default, leaves the library's own bar spacing in place.
     */
    private float barSpacePct;

    public BarChartBuilder(final Context context) {
        super(context);
    }

    /**
     * builds bar or horizontal bar chart
     *
     * @return Chart
     */
    @Override
    public Chart build() {
        BarChart chart;
        if (entryData != null) {
            if (isHorizontalBar()) {
                chart = new HorizontalBarChart(getContext());
            } else {
                chart = new BarChart(getContext());
            }
            chart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            chart.setDescription(chartDescription);
            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.getAxisRight().setEnabled(false);
            chart.getXAxis().setDrawGridLines(false);
            YAxis yAxis = chart.getAxisLeft();
            yAxis.setDrawGridLines(true);
            chart.animateY(1000);
            // setLegends iterates colors, so colors must be set before build or a
            // NullPointerException follows.
            setLegends(chart);

            List<BarEntry> entries = new ArrayList<>(entryData.size());
            for (int i = 0; i < entryData.size(); i++) {
                // For example, data [5, 3] gives bars of height 5 and 3 at x indexes 0 and 1,
                // named by labels.get(0) and labels.get(1).
                entries.add(new BarEntry(entryData.get(i), i));
            }

            BarDataSet dataSet = new BarDataSet(entries, dataSetLabel);
            if (barSpacePct != 0) {
                dataSet.setBarSpacePercent(barSpacePct);
            }

            if (valueFormatter != null) {
                dataSet.setValueFormatter(valueFormatter);
            }

            dataSet.setColors(colors);
            BarData data = new BarData(labels, dataSet);

            // A size or colour of 0 means "not set", so these fall back to 14 and black, and a
            // literal colour value 0 cannot be chosen.
            data.setValueTextSize(dataTextSize == 0 ? 14f : dataTextSize);
            data.setValueTextColor(dataColor == 0 ? Color.BLACK : dataColor);

            chart.setData(data);
            // Replaces all four extra offsets, including the 20 left and right set by setLegends,
            // with a bottom offset of 30 only.
            chart.setExtraOffsets(0, 0, 0, 30);
            chart.invalidate();
        } else {
            chart = null;
        }
        return chart;
    }

    /**
     * Returns the base type, so any call chained after this one can only reach base setters.
     */
    public BaseChartBuilder setBarSpacePct(float barSpacePct) {
        this.barSpacePct = barSpacePct;
        return this;
    }
}
