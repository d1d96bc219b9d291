/*
 * Holds the settings shared by the bar, bubble and pie builders through fluent setters that store
 * the value and return this, and leaves build() to each subclass. The fields are package-private
 * so subclasses read them directly while building. setLegends configures the library legend from
 * colors and either legendLabels or labels. buildChart inflates a container with an optional
 * title, adds the chart returned by build(), and lays out its own legend rows from labels and
 * colors, two per row. Setters store what they are given without checks, so data, colors and
 * labels must be set before build or buildChart runs.
 */
package com.calsara.learning.charts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.calsara.learning.R;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"ResourceType", "WeakerAccess"})
public abstract class BaseChartBuilder {
    private Context context;
    // One value per chart entry; its list index is the entry's x index, and the same index selects
    // its label and colour.
    List<Integer> entryData;
    List<String> labels;
    int[] colors;
    String chartDescription;
    String dataSetLabel;
    // True by default, so the library legend is configured unless turned off.
    boolean setLegends = true;
    boolean isHoleEnabled;
    float holeRadius;
    // 0 means "not set" here and for dataColor; each subclass then supplies its own default.
    float dataTextSize;
    List<String> legendLabels;
    // Only the pie builder reads this.
    boolean userPercentValues;
    int dataColor;
    ValueFormatter valueFormatter;
    boolean isHorizontalBar;
    // Used only as the title in buildChart; chartDescription goes to the chart itself.
    private String customChartDescription;

    BaseChartBuilder(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    public BaseChartBuilder setLabels(List<String> labels) {
        this.labels = labels;
        return this;
    }

    public BaseChartBuilder setLegendLabels(List<String> legendLabels) {
        this.legendLabels = legendLabels;
        return this;
    }

    public BaseChartBuilder setDataSetLabel(String dataSetLabel) {
        this.dataSetLabel = dataSetLabel;
        return this;
    }

    public BaseChartBuilder setColors(int[] colors) {
        this.colors = colors;
        return this;
    }

    public BaseChartBuilder setChartDescription(String chartDescription) {
        this.chartDescription = chartDescription;
        return this;
    }

    public BaseChartBuilder setSetLegends(boolean setLegends) {
        this.setLegends = setLegends;
        return this;
    }

    public BaseChartBuilder setData(List<Integer> entryData) {
        this.entryData = entryData;
        return this;
    }

    public BaseChartBuilder setHoleEnabledForPie(boolean holeEnabled) {
        this.isHoleEnabled = holeEnabled;
        return this;
    }

    public BaseChartBuilder setHoleRadiusForPie(float holeRadius) {
        this.holeRadius = holeRadius;
        return this;
    }

    public BaseChartBuilder setDataTextSize(float textSize) {
        this.dataTextSize = textSize;
        return this;
    }

    public BaseChartBuilder setDataTextColor(int dataColor) {
        this.dataColor = dataColor;
        return this;
    }

    /**
     * Set whether a label should display percentage value or the absolute value contained within a given PieEntry
     *
     * @param percent - true if percent values should be displayed, false if not
     */
    public BaseChartBuilder userPercentValuesForPie(boolean percent) {
        this.userPercentValues = percent;
        return this;
    }

    protected void setLegends(Chart chart) {
        if (setLegends) {
            Legend legend = chart.getLegend();
            legend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
            legend.setForm(Legend.LegendForm.SQUARE);
            legend.setFormSize(LearningUtil.getDimension(context, R.dimen.chart_legends_form_size));
            legend.setTextSize(LearningUtil.getDimension(context, R.dimen.chart_legends_text_size));
            legend.setXEntrySpace(LearningUtil.getDimension(context, R.dimen.chart_legends_x_entry_space));

            List<Integer> colorArray = new ArrayList<>();

            // colors must not be null here, because iterating a null array throws
            // NullPointerException.
            for (int color : colors) {
                colorArray.add(color);
            }

            // legendLabels, when present, take precedence over labels; the library pairs the i-th
            // colour with the i-th label.
            if (legendLabels != null) {
                legend.setCustom(colorArray, legendLabels);
            } else {
                legend.setCustom(colorArray, labels);
            }
            chart.setExtraOffsets(20f, 0, 20f, 0);
        } else {
            // Only the library legend is disabled; buildChart still adds its own legend rows.
            chart.getLegend().setEnabled(false);
        }
    }

    public BaseChartBuilder setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
        return this;
    }

    public boolean isHorizontalBar() {
        return isHorizontalBar;
    }

    public BaseChartBuilder setHorizontalBar(boolean horizontalBar) {
        this.isHorizontalBar = horizontalBar;
        return this;
    }

    public String getCustomChartDescription() {
        return customChartDescription;
    }

    public BaseChartBuilder setCustomChartDescription(String customChartDescription) {
        this.customChartDescription = customChartDescription;
        return this;
    }

    public abstract Chart build();

    /**
     * builds chart view
     *
     * @return View
     */
    public View buildChart() {
        LayoutInflater layoutInflater =  LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.fragment_chart, null, false);
        TextView chartTitle = view.findViewById(R.id.chartName);
        // Without a custom description the title view is removed from the layout rather than left
        // empty.
        if (getCustomChartDescription() == null) {
            chartTitle.setVisibility(View.GONE);
        } else {
            chartTitle.setText(getCustomChartDescription());
        }
        LinearLayout chartView = view.findViewById(R.id.chart);
        // build() returns null when no data was set, and ViewGroup.addView rejects a null child
        // with IllegalArgumentException.
        chartView.addView(build());

        int layoutId;
        View legendLayoutView;
        String firstLegendText;
        String secondLegendText;
        int firstLegendColor;
        int secondLegendColor;
        TextView firstLegendTextView;
        TextView secondLegendTextView;
        TextView firstLegendColorView;
        TextView secondLegendColorView;
        LinearLayout legendsLayout = view.findViewById(R.id.legends);
        // Integer division gives the number of full pairs, so 5 labels produce 2 rows (indexes 0-1
        // and 2-3), and index 4 is left for the single row below; labels must not be null.
        int totalMapLoop = labels.size() / 2;
        // each row shows two consecutive legends
        for (int i = 0; i < totalMapLoop; i++) {
            firstLegendText = labels.get(2 * i);
            secondLegendText = labels.get(2 * i + 1);
            // colors needs at least 2 * totalMapLoop elements, so 5 labels need 4 colours for the
            // paired rows, otherwise ArrayIndexOutOfBoundsException.
            firstLegendColor = colors[2 * i];
            secondLegendColor = colors[2 * i + 1];
            layoutId = R.layout.fragment_two_legends_layout;
            legendLayoutView = layoutInflater.inflate(layoutId, null, false);
            firstLegendColorView = legendLayoutView.findViewById(R.id.legend1);
            firstLegendTextView = legendLayoutView.findViewById(R.id.legend1_label);
            secondLegendColorView = legendLayoutView.findViewById(R.id.legend2);
            secondLegendTextView = legendLayoutView.findViewById(R.id.legend2_label);
            // From Lollipop on the background drawable is tinted and keeps its shape; on older
            // versions it is replaced by a flat colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                firstLegendColorView.setBackgroundTintList(ColorStateList.valueOf(firstLegendColor));
            } else {
                firstLegendColorView.setBackgroundColor(firstLegendColor);
            }
            firstLegendTextView.setText(firstLegendText);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                secondLegendColorView.setBackgroundTintList(ColorStateList.valueOf(secondLegendColor));
            } else {
                secondLegendColorView.setBackgroundColor(secondLegendColor);
            }
            secondLegendTextView.setText(secondLegendText);

            legendsLayout.addView(legendLayoutView);
        }

        // The odd last label takes the element of colors at its own index, or the last element
        // when colors is shorter than labels.
        if ((labels.size() % 2) != 0) {
            firstLegendText = labels.get(labels.size() - 1);
            // For example, 5 labels with 3 colours gives min(4, 2) = 2, so colors[2] is used; an
            // empty colors array gives index -1 and throws.
            firstLegendColor = colors[Math.min(labels.size() - 1, colors.length - 1)];
            layoutId = R.layout.fragment_legend_layout;
            legendLayoutView = layoutInflater.inflate(layoutId, null, false);
            firstLegendColorView = legendLayoutView.findViewById(R.id.legend1);
            firstLegendTextView = legendLayoutView.findViewById(R.id.legend1_label);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                firstLegendColorView.setBackgroundTintList(ColorStateList.valueOf(
                        firstLegendColor));
            } else {
                firstLegendColorView.setBackgroundColor(
                        firstLegendColor);
            }
            firstLegendTextView.setText(firstLegendText);

            legendsLayout.addView(legendLayoutView);
        }
        // The returned view is not attached to any parent; the caller adds it.
        return view;
    }
}
