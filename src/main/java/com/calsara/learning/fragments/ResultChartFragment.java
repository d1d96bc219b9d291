/*
 * Shows one aggregate report chart. The caller supplies groupData and groupId through the setters.
 * initializeUIComponents then asks AggrReportFactory for a report built from them, with the
 * fragment's context, and displays its name and chart view. When the factory returns null, the
 * inflated layout stays without a name or chart.
 */
package com.calsara.learning.fragments;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsara.learning.R;
import com.calsara.learning.reports.AggrReportFactory;
import com.calsara.learning.reports.BaseReport;
import com.calsara.learning.util.LearningUtil;

public class ResultChartFragment extends BaseFragment{

    /**
     * Width in dp of the arrow at each side of the chart. setChartLayoutWidth subtracts it twice
     * from the display width in pixels. If 34 dp converts to 102 px on a 1080 px display, the
     * result is 1080 - 204 = 876.
     */
    private final int LEFT_ARROW_WIDTH = 34;
    private SparseIntArray groupData;
    private int groupId;
    public ResultChartFragment() {
        super();
    }

    /**
     * Set these before the view is created, because initializeUIComponents reads both fields to
     * pick and build the report.
     */
    public void setGroupData(SparseIntArray groupData){
        this.groupData = groupData;
    }
    public void setGroupId(int reportId) {
        this.groupId = reportId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.createLayoutView(R.layout.fragment_aggr_reports, inflater,container);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void renderUI(String jsonResult, String resultActionType) {

    }

    @Override
    public void setTitle() {

    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container,View rootView) {
        // The factory decides the report from groupId and fills it from groupData. A null result
        // skips all view changes below.
        BaseReport baseReport = AggrReportFactory.getAggrReport(getContext(),groupData,groupId);
        if(baseReport!=null){
            TextView nameTV = rootView.findViewById(R.id.aggrStatReportNameId);
            nameTV.setText(baseReport.getReportName());
            ViewGroup container1  = rootView.findViewById(R.id.aggrReportsId);
            View v = baseReport.getChart();
            // The chart view is added to the container on each call, so running setup twice would
            // show two charts.
            container1.addView(v);
        }
    }

    private void setChartLayoutWidth(View rootview){
        int width =  getActivity().getWindowManager().getDefaultDisplay().getWidth()-(int)LearningUtil.convertDpToPixel(LEFT_ARROW_WIDTH,getContext())*2;
        LinearLayout.LayoutParams lLP = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
    }
}
