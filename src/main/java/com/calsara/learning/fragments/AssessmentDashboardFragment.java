/*
 * Builds an assessment dashboard of widget slots and then fills them through asynchronous widget
 * loads. createLayoutView runs initializeUIComponents once, which inflates a widget layout into
 * each slot. onActivityCreated then calls fetchData, which asks WidgetFactory for five widgets and
 * passes this fragment to each as its WidgetContainer; getContainerView maps a name and action
 * pair to a slot. Load results go out through WidgetAsyncResponseHandler tagged
 * "ASSESSMENT_DASHBOARD", the same action the DashboardBroadCastReceiver from onCreateView is
 * registered for. The context saved in onAttach and cleared in onDetach is used throughout, so
 * loads need an attached fragment.
 */
package com.calsara.learning.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calsara.learning.R;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.http.WidgetAsyncResponseHandler;
import com.calsara.learning.recievers.DashboardBroadCastReceiver;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.widgets.Widget;
import com.calsara.learning.widgets.WidgetAction;
import com.calsara.learning.widgets.WidgetContainer;
import com.calsara.learning.widgets.WidgetFactory;
import com.calsara.learning.widgets.WidgetName;

import java.text.SimpleDateFormat;

public class AssessmentDashboardFragment extends BaseFragment implements WidgetContainer {
    private ViewGroup registerDevice;
    private ViewGroup practiceTests;
    private ViewGroup actualTests;
    private ViewGroup groupTests;
    private ViewGroup practiceGradedTestScores;
    private ViewGroup groupTestScores;
    private DashboardBroadCastReceiver dashboardBroadCastReceiver;
    private Context context;
    private TextView noteTV;


    public static AssessmentDashboardFragment newInstance() {
        AssessmentDashboardFragment fragment = new AssessmentDashboardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the context saved in onAttach, which runs before onCreateView.
        dashboardBroadCastReceiver = new DashboardBroadCastReceiver(this,context);
        // BaseFragment keeps only the first receiver, so later registerReceiver calls do nothing
        // while this one is held.
        registerReceiver(dashboardBroadCastReceiver, "ASSESSMENT_DASHBOARD");
        View layoutView = createLayoutView(R.layout.fragment_assessment_dashboard, inflater, container);
        return layoutView;
    }

    /**
     * All five loads share one token; the two TESTS_LIST loads and the two ASSESSMENT_SCORES loads
     * differ only by action, which getContainerView uses to pick the slot.
     */
    private void fetchData() {
        String token = LearningUtil.getToken(context);
        loadWidgetData(token, WidgetName.TESTS_LIST, WidgetAction.PRACTICE_TESTS);
        loadWidgetData(token, WidgetName.TESTS_LIST, WidgetAction.ACTUAL_TESTS);
        loadWidgetData(token, WidgetName.GROUP_TESTS_LIST, WidgetAction.USER_GROUP_TESTS);
        loadWidgetData(token,WidgetName.ASSESSMENT_SCORES,WidgetAction.ASSESSMENT_GET_TEST_SCORES);
        loadWidgetData(token,WidgetName.ASSESSMENT_SCORES,WidgetAction.ASSESSMENT_GET_GROUPTEST_SCORES);

    }

    private void loadWidgetData(String token, WidgetName widgetName, WidgetAction action) {
        WidgetAsyncResponseHandler handler =
                new WidgetAsyncResponseHandler(context, widgetName, action);
        // Sets the broadcast action to match the filter registered in onCreateView.
        handler.setAction("ASSESSMENT_DASHBOARD");

        Widget widget = WidgetFactory.getWidget(context, widgetName, token, action, this);
        // If the factory returns no widget for this pair, the load is skipped.
        if (widget != null) {
            // Any exception from loadData is swallowed, so one failing widget does not stop the
            // rest of fetchData.
            try {
                widget.loadData(handler);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the widget slots exist before any load starts.
        fetchData();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onDetach() {

        super.onDetach();
        this.context = null;
    }

    /**
     * Called from BaseFragment.onDestroyView; it drops the slot references and then lets the base
     * class reset its own state.
     */
    @Override
    public void clearComponents() {
        registerDevice = null;
        practiceTests = null;
        actualTests = null;
        groupTests = null;
        practiceGradedTestScores = null;
        groupTestScores = null;
        super.clearComponents();
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View layoutView) {
        inflateWidgets(inflater, layoutView);
        noteTV = layoutView.findViewById(R.id.screen_note);
        // The note appears only when a target screen has been set through setTargetScreen. The
        // pattern "hh:mm aaa" gives 12-hour time with an AM or PM marker, so an end time of 14:05
        // prints as "02:05 PM".
        if(targetScreen != null){
            String startTime = (new SimpleDateFormat("hh:mm aaa")).format(targetScreen.getEndTime());
            noteTV.setText(getString(R.string.dedicated_screen_note_text,startTime));
            LearningUtil.showViews(noteTV);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers only when no receiver is held. This one uses the one-context constructor and
        // the "DASHBOARD" action, not "ASSESSMENT_DASHBOARD".
        if (getReceiver() == null)
            registerReceiver(new DashboardBroadCastReceiver(context), "DASHBOARD");
    }

    private void inflateWidgets(LayoutInflater inflater, View layoutView) {
        // registerDevice is only looked up, with no layout inflated into it, unlike the five slots
        // below.
        registerDevice = layoutView.findViewById(R.id.widget_register_device);

        practiceTests = layoutView.findViewById(R.id.widget_practice_tests);
        // Passing the slot as root attaches the inflated widget layout as its child.
        inflater.inflate(R.layout.fragment_widget_tests, practiceTests);

        actualTests = layoutView.findViewById(R.id.widget_actual_tests);
        inflater.inflate(R.layout.fragment_widget_tests, actualTests);

        groupTests = layoutView.findViewById(R.id.widget_stud_group_tests);
        inflater.inflate(R.layout.fragment_widget_group_tests, groupTests);

        practiceGradedTestScores = layoutView.findViewById(R.id.widget_practice_graded_scores);
        inflater.inflate(R.layout.fragment_widget_assessment_scores, practiceGradedTestScores);

        groupTestScores = layoutView.findViewById(R.id.widget_group_scores);
        inflater.inflate(R.layout.fragment_widget_assessment_scores, groupTestScores);
    }


    @Override
    public void renderUI(String data, String action) {

    }

    /**
     * Example: (TESTS_LIST, USER_GROUP_TESTS) falls through to groupTests, since every TESTS_LIST
     * action other than ACTUAL_TESTS and PRACTICE_TESTS does. ASSESSMENT_SCORES with any other
     * action, or any name not listed, gives null.
     */
    @Override
    public ViewGroup getContainerView(WidgetName widgetName, WidgetAction widgetAction) {
        switch (widgetName) {
            case DEVICE_REGISTRATION:
                return registerDevice;
            case TESTS_LIST:
                switch (widgetAction) {
                    case ACTUAL_TESTS:
                        return actualTests;
                    case PRACTICE_TESTS:
                        return practiceTests;
                    default:
                        return groupTests;
                }
            case GROUP_TESTS_LIST:
                return groupTests;
            case ASSESSMENT_SCORES:
                switch (widgetAction){
                    case ASSESSMENT_GET_TEST_SCORES:
                        return practiceGradedTestScores;
                    case ASSESSMENT_GET_GROUPTEST_SCORES:
                        return groupTestScores;
                    default:
                        return null;

                }
        }
        return null;
    }

    @Override
    public Tag getFragmentTag() {
        return Tag.AssessmentDashboard;
    }

    @Override
    public void setTitle() {

    }


}
