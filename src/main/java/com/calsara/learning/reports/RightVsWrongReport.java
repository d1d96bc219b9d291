/*
 * Draws a donut chart of right versus wrong answer counts and supplies its localized title. The
 * centre shows the rounded-down percentage of right answers, coloured by which count is larger.
 */
package com.calsara.learning.reports;

import android.content.Context;
import android.util.SparseIntArray;

import com.github.mikephil.charting.charts.Chart;
import com.calsara.learning.R;
import com.calsara.learning.charts.PieChartBuilder;
import com.calsara.learning.charts.formatters.IntValueFormatter;
import com.calsara.learning.enums.AggrType;
import com.calsara.learning.enums.LearningColor;

import java.util.ArrayList;
import java.util.List;

public class RightVsWrongReport extends BaseReport {

    private SparseIntArray aggrStatData;

    public RightVsWrongReport(Context ctx, SparseIntArray data){
        super(ctx);
        aggrStatData = data;
    }

    @Override
    public Chart getChart() {
        PieChartBuilder  builder = null;

        int rightCount = aggrStatData.get(AggrType.RIGHT.getAggrType());

        int wrongCount = aggrStatData.get(AggrType.WRONG.getAggrType());

        // Defaults to 0% so that with no right answers the division below is skipped, which also
        // avoids dividing by zero when both counts are 0.
        String centerText = "0%";

        if(rightCount != 0) {
            // Integer arithmetic truncates: 2 right and 1 wrong gives 200 / 3 = 66, shown as 66%.
            int val = rightCount * 100 / (rightCount + wrongCount);
            centerText = val + "%";
        }
        List<Integer> data = new ArrayList<Integer>();
        data.add(rightCount);
        data.add(wrongCount);

        // The centre text stays blue on a tie or when right answers lead, and turns peach only
        // when wrong answers outnumber right ones.
        int textColor = LearningColor.NEW_BLUE.getColor();

        if(wrongCount > rightCount){
            textColor = LearningColor.NEW_PEACH_1.getColor();
        }
        List<String> labelList = new ArrayList<String>();
        labelList.add(AggrType.RIGHT.getName(getContext()));
        labelList.add(AggrType.WRONG.getName(getContext()));

        builder = new PieChartBuilder(getContext());
        // The right slice is blue and the wrong slice peach, matching the centre-text colour rule.
        builder.
                setSliceTextEnabled(false).
                setCenterText(centerText).
                setCenterTextSizeDp(30f).
                setCenterTextColor(textColor).
                setData(data).
                setLabels(labelList).
                setValueFormatter(new IntValueFormatter()).
                setHoleEnabledForPie(true).
                setHoleRadiusForPie(60f).
                setColors(new int[]{LearningColor.NEW_BLUE.getColor(), LearningColor.NEW_PEACH_1.getColor()});

        return builder.build();
    }

    @Override
    public String getReportName() {
        return getContext().getResources().getString(R.string.chart_rightVsWrong_desc);
    }
}
