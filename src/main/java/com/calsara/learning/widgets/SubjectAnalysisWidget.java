/*
 * Turns a JSON object keyed by subject name into a subject spinner and a bar chart of the chosen
 * subject's per-topic values. _renderWidget parses the data, fills the spinner and installs a
 * listener; each selection passes the same parsed object to renderChart, which flattens that
 * subject's groups into bars and labels. The first chart render builds and styles the chart, and
 * later renders reuse its first data set. The spinner, chart and their label are found through the
 * inherited fragment's activity and are made visible only after setup succeeds.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.calsara.learning.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SubjectAnalysisWidget extends AbstractWidget {

    /**
     * Bar colours by position; because legendColors cycles through this same array, legend square
     * i always matches the colour of bar i.
     */
    private static final int[] COLORFUL_COLORS = {Color.rgb(193, 37, 82),
            Color.rgb(255, 102, 0), Color.rgb(245, 199, 0),
            Color.rgb(106, 150, 31), Color.rgb(179, 100, 53),
            Color.rgb(203, 100, 243)};

    public SubjectAnalysisWidget(Context context, String authToken) {
        // Uses the DEFAULT action and passes no fragment to the base constructor.
        super(context, WidgetName.SUBJECT_ANALYSIS, authToken, WidgetAction.DEFAULT, null);
        this.context = context;
        this.authToken = authToken;
    }

    @Override
    public void _renderWidget(final String data) {
        if (data != null) {
            try {
                // Top-level keys are subject names and each value is an object of groups; any
                // parse or lookup failure goes to the catch, which only prints the trace and
                // leaves the components hidden or as they were.
                final JSONObject sub_analysis_data = new JSONObject(data);
                final Activity activity = fragment.getActivity();
                final Spinner subSpinner = (Spinner) activity.findViewById(R.id.sa_subSpinner);
                //subjects
                List<String> subList = new ArrayList<String>();
                // The spinner lists subjects in the JSONObject's key iteration order.
                Iterator keys = sub_analysis_data.keys();
                while (keys.hasNext()) {
                    String subName = (String) keys.next();
                    subList.add(subName);
                }
                final ArrayAdapter<String> subSpinnerAdapter = new ArrayAdapter<String>(context, R.layout.spinner_dropdown_item, subList);
                subSpinnerAdapter.setDropDownViewResource(R.layout.special_dropdown_layout);
                subSpinner.setAdapter(subSpinnerAdapter);

                // A Spinner normally reports its initial selection as well, so the first subject's
                // chart is drawn without a tap.
                subSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        String selected = (String) parent.getItemAtPosition(position);
                        renderChart(selected, sub_analysis_data);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // DO Nothing.
                    }
                });
                // Reached only when every step above succeeded.
                modifyComponentsVisibility(activity, View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects sub_analysis_data[selected] to map group keys to objects of topic to number; e.g.
     * {"1": {"Algebra": 4, "Geometry": 7}, "2": {"Biology": 3}} yields bars (4,0), (7,1), (3,2),
     * x-axis labels "A", "G", "B" and legend labels "Algebra", "Geometry", "Biology". A
     * non-numeric value or missing subject throws, is caught below, and leaves the chart
     * unchanged.
     */
    private void renderChart(String selected, JSONObject sub_analysis_data) {

        try {
            BarChart bc = (BarChart) fragment.getActivity().findViewById(R.id.sa_chart);
            JSONObject sub_data = sub_analysis_data.getJSONObject(selected);
            Iterator ky = sub_data.keys();
            List<BarEntry> ent = new ArrayList<BarEntry>();
            List<String> barLabels = new ArrayList<String>();
            List<String> firstCharLabel = new ArrayList<String>();
            // One x position counter across all groups, so bars from different groups sit side by
            // side with no gaps.
            int index = 0;
            while (ky.hasNext()) {
                String k = (String) ky.next();
                //Skip the "3" group.
                if (k.equals("3")) {
                    continue;
                }
                JSONObject data = sub_data.getJSONObject(k);
                Iterator topics = data.keys();
                while (topics.hasNext()) {
                    String topic = (String) topics.next();
                    // Values go through toString and parseFloat, so both JSON numbers and numeric
                    // strings are accepted.
                    BarEntry val = new BarEntry(Float.parseFloat(data.get(topic).toString()), index);
                    ent.add(val);
                    barLabels.add(topic);
                    // Only the first character goes on the x-axis while the full topic name goes
                    // to the legend; an empty topic key throws here and aborts the whole render.
                    firstCharLabel.add(topic.substring(0, 1));
                    index++;
                }
            }
            // Only the first render builds and styles the chart. Later selections replace the
            // entries of data set 0 and refresh the axis labels and legend labels.
            BarData bd = bc.getData();
            if (bd == null) {
                //Present analytics for this subject.
                BarDataSet bds = new BarDataSet(ent, "Metrics");
                BarData chartData = new BarData(firstCharLabel, bds);
                bds.setColors(COLORFUL_COLORS);
                // An empty description hides the chart's default description text.
                bc.setDescription("");

                XAxis xAxis = bc.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                bc.getAxisRight().setEnabled(false);
                bc.getXAxis().setDrawGridLines(false);
                bc.getAxisLeft().setDrawGridLines(false);

                //Legend.
                Legend l = bc.getLegend();
                l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
                l.setForm(Legend.LegendForm.SQUARE);
                l.setFormSize(9f);
                l.setTextSize(11f);
                l.setXEntrySpace(4f);
                // One colour per topic so the custom legend's colour and label lists have equal
                // length.
                List<Integer> colors = legendColors(barLabels.size());
                l.setCustom(colors, barLabels);

                bc.animateY(1000);
                bc.setData(chartData);
            } else {
                //Update data set with new entries.
                BarDataSet dataSet = (BarDataSet) bd.getDataSetByIndex(0);
                dataSet.clear();
                for (BarEntry val : ent) {
                    dataSet.addEntry(val);
                }
                bc.getLegend().setCustom(legendColors(barLabels.size()), barLabels);
                // A new BarData is needed because the x-axis labels are held by BarData and change
                // with the subject.
                bc.setData(new BarData(firstCharLabel, dataSet));
                bc.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cycles the palette by index; e.g. count 8 gives palette entries 0 to 5 and then 0 and 1
     * again.
     */
    private static List<Integer> legendColors(int count) {
        List<Integer> colors = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            colors.add(COLORFUL_COLORS[i % COLORFUL_COLORS.length]);
        }
        return colors;
    }

    @Override
    public void modifyComponentsVisibility(Activity activity, int visibility) {
        // Label, spinner and chart are always shown or hidden together.
        activity.findViewById(R.id.sa_subTextView).setVisibility(visibility);
        activity.findViewById(R.id.sa_subSpinner).setVisibility(visibility);
        activity.findViewById(R.id.sa_chart).setVisibility(visibility);
    }

    @Override
    public String getDataURL() {
        // Relative endpoint for the subject analysis data.
        return "/learning/api/subAnalysis";
    }

}
