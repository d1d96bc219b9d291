package com.calsara.learning.reports;

import android.content.Context;
import android.util.SparseIntArray;

public class AggrReportFactory {

    /**
     * Maps report type 1, 2 and 3 to the right-vs-wrong, evaluation and difficulty reports. Any
     * other value returns null.
     */
    public static BaseReport getAggrReport(Context ctx, SparseIntArray data, int reportType){

        switch (reportType){

            case 1:
                return new RightVsWrongReport(ctx,data);

            case 2:
                return new EvaluationReport(ctx,data);

            case 3:
                return new DifficultyLevelReport (ctx,data);
        }

        return null;
    }
}
