/*
 * Builds a pie chart with one slice per value of entryData, taking colours, labels, hole settings
 * and percent mode from the shared builder fields. It adds its own centre text options, each
 * applied only when changed from its starting value: size -1, colour flag false, typeface null.
 * Setters declared here return PieChartBuilder, but inherited setters return BaseChartBuilder, so
 * pie-specific calls must come earlier in a chain. build returns null when no data was set.
 */
package com.calsara.learning.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * builder class for creating pie chart
 */
@SuppressWarnings({"ResourceType", "WeakerAccess"})
public class PieChartBuilder extends BaseChartBuilder {
    // -1 means "not set", which leaves the library's default size.
    private float centerTextSizeDp = -1f;
    // Applied in build() only once setCenterTextColor has been called; otherwise the library's
    // centre text colour stays.
    private int centerTextColor = Color.WHITE;
    // Lets an explicit Color.WHITE still be applied, since the colour field alone cannot show
    // whether a colour was set.
    private boolean centerTextColorSet = false;
    private String centerText;
    private Typeface centerTextTypeface;
    // On by default, so label names are drawn on the slices.
    private boolean sliceTextEnabled = true;

    public PieChartBuilder(final Context context) {
        super(context);
    }

    /**
     * builds pie chart
     *
     * @return Chart
     */
    @Override
    public Chart build() {
        Chart chart;
        if (entryData != null) {
            chart = new PieChart(getContext());
            chart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // chartDescription is ignored for pies; the library description is always empty.
            chart.setDescription("");
            ((PieChart) chart).setUsePercentValues(userPercentValues);
            ((PieChart) chart).setDrawHoleEnabled(isHoleEnabled);
            ((PieChart) chart).setRotationEnabled(false);
            // The transparent circle uses the same radius as the hole and takes colors[0], so
            // colors must have at least one element when the hole is enabled.
            if (isHoleEnabled) {
                ((PieChart) chart).setHoleRadius(holeRadius);
                ((PieChart) chart).setTransparentCircleRadius(holeRadius);
                ((PieChart) chart).setTransparentCircleColor(colors[0]);
            }
            ((PieChart) chart).setDrawCenterText(true);
            chart.animateY(1000);
            ((PieChart) chart).setCenterText(centerText);
            // Left unset unless a colour was given.
            if (centerTextColorSet) {
                ((PieChart) chart).setCenterTextColor(centerTextColor);
            }

            if (centerTextTypeface != null) {
                ((PieChart) chart).setCenterTextTypeface(centerTextTypeface);
            }

            // Exact float comparison: any other value, 0 included, is passed to the chart.
            if (centerTextSizeDp != -1) {
                ((PieChart) chart).setCenterTextSize(centerTextSizeDp);
            }

            setLegends(chart);
            List<Entry> entries = new ArrayList<>();
            for (int i = 0; i < entryData.size(); i++) {
                // Entry takes the value first and the x index second, so slice i pairs with
                // labels.get(i) and colors[i].
                entries.add(new Entry(entryData.get(i), i));
            }

            PieDataSet dataSet = new PieDataSet(entries, dataSetLabel);
            dataSet.setColors(colors);
            // No gap is left between neighbouring slices.
            dataSet.setSliceSpace(0f);
            if (valueFormatter != null) {
                dataSet.setValueFormatter(valueFormatter);
            }
            PieData data = new PieData(labels, dataSet);
            ((PieChart) chart).setDrawSliceText(sliceTextEnabled);
            data.setValueTextSize(dataTextSize == 0 ? 14f : dataTextSize);
            // The default value text colour is white here, unlike the black default in the bar and
            // bubble builders.
            data.setValueTextColor(dataColor == 0 ? Color.WHITE : dataColor);

            chart.setData(data);
            // Replaces the 20 left and right offsets set by setLegends with a bottom offset of 20
            // only.
            chart.setExtraOffsets(0, 0, 0, 20);
            chart.invalidate();
        } else {
            chart = null;
        }

        return chart;
    }

    public PieChartBuilder setCenterText(String centerText) {
        this.centerText = centerText;
        return this;
    }

    public PieChartBuilder setSliceTextEnabled(boolean sliceTextEnabled) {
        this.sliceTextEnabled = sliceTextEnabled;
        return this;
    }

    public PieChartBuilder setCenterTextSizeDp(float centerTextSizeDp) {
        this.centerTextSizeDp = centerTextSizeDp;
        return this;
    }

    public PieChartBuilder setCenterTextColor(int centerTextColor) {
        this.centerTextColor = centerTextColor;
        // Marks the colour as chosen, so build applies it even when it equals the white default.
        this.centerTextColorSet = true;
        return this;
    }

    public PieChartBuilder setCenterTextTypeface(Typeface centerTextTypeface) {
        this.centerTextTypeface = centerTextTypeface;
        return this;
    }
}
