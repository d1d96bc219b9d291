/*
 * Turns the aggregated counts for the easy, medium and difficult levels into a horizontal bar
 * chart with one labelled, coloured bar per level, and supplies the chart's localized title.
 */
package com.calsara.learning.reports;

import android.content.Context;
import android.util.SparseIntArray;

import com.github.mikephil.charting.charts.Chart;
import com.calsara.learning.R;
import com.calsara.learning.charts.BarChartBuilder;
import com.calsara.learning.charts.formatters.IntValueFormatter;
import com.calsara.learning.enums.AggrType;
import com.calsara.learning.enums.LearningColor;

import java.util.ArrayList;
import java.util.List;

public class DifficultyLevelReport extends BaseReport {

    /**
     * Counts keyed by aggregate-type code; only the three difficulty keys are read here.
     */
    private SparseIntArray aggrStatData;

    public DifficultyLevelReport(Context ctx, SparseIntArray data){
        super(ctx);
        aggrStatData = data;
    }

    @Override
    public Chart getChart() {

        BarChartBuilder  builder = null;

        // SparseIntArray.get returns 0 for an absent key, so a level with no data still gets a
        // zero-length bar rather than being dropped.
        List<Integer> data = new ArrayList<Integer>();
        data.add(aggrStatData.get(AggrType.Easy.getAggrType()));
        data.add(aggrStatData.get(AggrType.Medium.getAggrType()));
        data.add(aggrStatData.get(AggrType.Difficult.getAggrType()));

        List<String> labelList = new ArrayList<String>();
        labelList.add(AggrType.Easy.getName(getContext()));
        labelList.add(AggrType.Medium.getName(getContext()));
        labelList.add(AggrType.Difficult.getName(getContext()));

        builder = new BarChartBuilder(getContext());
        // Data, labels and colours are matched by position, so the three lists must keep the same
        // easy, medium, difficult order.
        builder.setBarSpacePct(70f).
                setHorizontalBar(true).
                setData(data).
                setLabels(labelList).
                setValueFormatter(new IntValueFormatter()).
                setColors(new int[]{LearningColor.NEW_BLUE.getColor(), LearningColor.NEW_PEACH_1.getColor(), LearningColor.NEW_PEACH_2.getColor()}).
                userPercentValuesForPie(false);

        return builder.build();
    }

    @Override
    public String getReportName() {
        return getContext().getResources().getString(R.string.chart_difficulty_level_desc);
    }
}
