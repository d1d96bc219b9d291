/*
 * Builds a bar chart of aggregated counts for four evaluation categories (knowledge, skill,
 * application and understanding) and supplies its localized title. It follows the difficulty
 * report but does not ask for horizontal bars.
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

public class EvaluationReport  extends BaseReport {

    /**
     * Aggregated counts keyed by aggregate-type code, read here only for the four evaluation keys.
     */
    private SparseIntArray aggrStatData;

    public EvaluationReport(Context ctx, SparseIntArray data){
        super(ctx);
        aggrStatData = data;
    }
    @Override
    public Chart getChart() {

        BarChartBuilder  builder = null;

        List<Integer> dataList = new ArrayList<Integer>();
        // A category missing from the array reads as 0 through SparseIntArray.get, giving an empty
        // bar instead of a shorter list that would shift the labels.
        dataList.add(aggrStatData.get(AggrType.Knowledge.getAggrType()));
        dataList.add(aggrStatData.get(AggrType.Skill.getAggrType()));
        dataList.add(aggrStatData.get(AggrType.Application.getAggrType()));
        dataList.add(aggrStatData.get(AggrType.Understanding.getAggrType()));

        List<String> labelList = new ArrayList<String>();
        labelList.add(AggrType.Knowledge.getName(getContext()));
        labelList.add(AggrType.Skill.getName(getContext()));
        labelList.add(AggrType.Application.getName(getContext()));
        labelList.add(AggrType.Understanding.getName(getContext()));

        builder = new BarChartBuilder(getContext());
        // The four values, labels and colours pair up by index; reordering one list without the
        // others would put a label or colour on the wrong category.
        builder.
                setBarSpacePct(70f).
                setData(dataList).
                setLabels(labelList).
                setValueFormatter(new IntValueFormatter()).
                setColors(new int[]{LearningColor.NEW_BLUE.getColor(), LearningColor.NEW_PEACH.getColor(), LearningColor.NEW_PEACH_2.getColor(), LearningColor.NEW_BLUE_1.getColor()});

        return builder.build();
    }

    @Override
    public String getReportName() {
        return getContext().getResources().getString(R.string.chart_evaluation_desc);
    }
}
