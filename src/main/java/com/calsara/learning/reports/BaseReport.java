/*
 * Keeps the context that subclasses use for resources and labels, and requires each report to
 * supply its chart and title.
 */
package com.calsara.learning.reports;

import android.content.Context;

import com.github.mikephil.charting.charts.Chart;

public abstract class BaseReport implements Report {

    private Context context;

    BaseReport(Context context){
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    public abstract Chart getChart();
    public abstract String getReportName();
}
