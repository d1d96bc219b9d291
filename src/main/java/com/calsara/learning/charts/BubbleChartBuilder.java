/*
 * Builds a bubble chart in which each value of entryData becomes a bubble at x = its list index,
 * with both its height and its size equal to that value. While creating the entries it sums all
 * values and tracks the lowest negative one, and it uses these as the range for both y axes. A
 * custom value formatter labels each bubble with the first character of its x label above the
 * value. build returns null when no data was set.
 */
package com.calsara.learning.charts;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BubbleChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

public class BubbleChartBuilder extends BaseChartBuilder {

    public BubbleChartBuilder(final Context context) {
        super(context);
    }

    /**
     * builds bubble chart
     *
     * @return Chart
     */
    @Override
    public Chart build() {
        BubbleChart chart;
        if (entryData != null) {
            chart = new BubbleChart(getContext());
            chart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            chart.setDescription(chartDescription);
            chart.animateY(1000);
            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.getAxisRight().setEnabled(false);
            chart.getXAxis().setDrawGridLines(false);
            YAxis yAxis = chart.getAxisLeft();
            yAxis.setDrawGridLines(false);
            setLegends(chart);
            List<BubbleEntry> entries = new ArrayList<>();
            // Both start at 0, so min stays 0 unless a value is negative, and the axis top is the
            // total of all values rather than the largest one; for example, [3, 5] gives a range
            // of 0 to 8.
            int sum = 0;
            int min = 0;

            for (int i = 0; i < entryData.size(); i++) {
                // The same number is passed as y value and as bubble size.
                entries.add(new BubbleEntry(i, entryData.get(i), entryData.get(i)));
                sum += entryData.get(i);
                if (entryData.get(i) < min) {
                    min = entryData.get(i);
                }
            }

            // A negative minimum is lowered by 2 more; for example, [4, -3] gives min -5 and sum
            // 1.
            if (min != 0) {
                min -= 2;
            }

            // The right axis is disabled above but gets the same bounds as the left one.
            YAxis rightYAxis = chart.getAxisRight();
            rightYAxis.setAxisMaxValue(sum);
            chart.getAxisLeft().setAxisMaxValue(sum);

            rightYAxis.setAxisMinValue(min);
            chart.getAxisLeft().setAxisMinValue(min);

            BubbleDataSet dataSet = new BubbleDataSet(entries, dataSetLabel);
            dataSet.setColors(colors);
            dataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    if (entry.getVal() == 0) {
                        // getVal() is a float, so a zero entry shows as "0.0" with no label
                        // letter.
                        return ""+entry.getVal();
                    }
                    // Needs a non-empty label at every x index; for example, label "Math" with
                    // value 7 gives "M" and "7.0" on separate lines.
                    char ch = labels.get(entry.getXIndex()).charAt(0);
                    String val = ch+"\r\n"+entry.getVal();
                    return val;
                }
            });

            BubbleData data = new BubbleData(labels, dataSet);
            data.setValueTextSize(dataTextSize == 0 ? 14f : dataTextSize);
            data.setValueTextColor(dataColor == 0 ? Color.BLACK : dataColor);

            chart.setData(data);
            chart.invalidate();
        } else {
            chart = null;
        }
        return chart;
    }
}
