/*
 * Picks the concrete report for a report-type constant, handing each one the same context and
 * aggregated counts.
 */
package com.calsara.learning.reports;

import android.content.Context;
import android.util.SparseIntArray;

import com.calsara.learning.util.LearningConstants;

public class AggrReportFactory {

    public static BaseReport getAggrReport(Context ctx, SparseIntArray data, int reportType){

        switch (reportType){

            case LearningConstants.GROUP_RIGHT_WRONG_STAT:
                return new RightVsWrongReport(ctx,data);

            case LearningConstants.GROUP_EVALUATION_STAT:
                return new EvaluationReport(ctx,data);

            case LearningConstants.GROUP_DIFFICULTY_LEVEL_STAT:
                return new DifficultyLevelReport (ctx,data);
        }

        // Unrecognised report types fall through to null, so callers must check the result before
        // use.
        return null;
    }
}
