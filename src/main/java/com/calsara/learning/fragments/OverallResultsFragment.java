/*
 * Shows one test's overall results: the test name, a list of scores, the marks and the average
 * score. The test id, name and group flag are set through setters, and they are saved to and
 * restored from the instance-state bundle so they survive recreation. onCreateView restores the
 * state and registers the results receiver. onActivityCreated, which runs after it, masks the
 * screen and asks TestClient for either group or individual results. renderUI then fills the list
 * and text views from the JSON, or shows the error text when the payload is empty.
 */
package com.calsara.learning.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.OverallResultsAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.TestClient;
import com.calsara.learning.model.OverallResults;
import com.calsara.learning.recievers.OverallResultsReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

public class OverallResultsFragment extends BaseFragment {
    private String testName ;
    private TextView testNameView;
    private ListView userListView;
    private TextView marksView;
    private TextView avgScoreView;
    private Context context;
    private BroadcastReceiver receiver;
    private TextView errText ;
    private int testId;
    private boolean isGroupTest ;

    private ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readSavedInstanceState(savedInstanceState);
        // The receiver is registered only on the first view creation of this instance; a recreated
        // view reuses it.
        if(receiver == null) {
            receiver = new OverallResultsReceiver(this, context);
            registerReceiver(receiver, "OVERALL_RESULTS");
        }
        return createLayoutView(R.layout.fragment_overallresults, inflater, container);
    }

    private void fetchOverallResults() {
        LearningUtil.broadCastMaskAction(context);
        TestClient client = new TestClient(context);
        BaseCallback callback = CallbackFactory.getCallback(context,CallbackAction.OVERALL_RESULTS);
        // The group flag decides which endpoint is called, and both are given the same
        // OVERALL_RESULTS callback.
        if(isGroupTest)
            client.fetchGroupTestOverallResults(testId,callback);
        else
            client.fetchOverallResults(testId,callback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetching here rather than in onCreateView means the state restored there, such as the
        // test id, is already in place.
        fetchOverallResults();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public int getTestId() {
        return testId;
    }

    public void setTestId(int testId) {
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public boolean isGroupTest() {
        return isGroupTest;
    }

    public void setGroupTest(boolean groupTest) {
        isGroupTest = groupTest;
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        testNameView = view.findViewById(R.id.or_testNameId);
        testNameView.setText(testName);
        userListView = view.findViewById(R.id.overallResultsListId);
        marksView = view.findViewById(R.id.or_marksId);
        avgScoreView = view.findViewById(R.id.or_avgScoreId);
        errText = view.findViewById(R.id.or_errId);
        backButton = view.findViewById(R.id.or_backButtonId);
        backButton.setOnClickListener(LearningUtil.onBackClickListener());
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void renderUI(String callback, String actionName) {
        // The cast requires the host context to be a FragmentActivity.
        FragmentActivity fragmentActivity = (FragmentActivity)context;
        // A non-empty payload is parsed into OverallResults, and its scores feed a new adapter
        // each time.
        if (!LearningUtil.isEmpty(callback)) {
            OverallResults results = JsonUtils.fromJson(callback, new TypeToken<OverallResults>() {
            }.getType());
            OverallResultsAdapter adapter = new OverallResultsAdapter(fragmentActivity, results.getScores());
            userListView.setAdapter(adapter);
            marksView.setText(String.valueOf(results.getMarks()));
            avgScoreView.setText(String.valueOf(results.getAvgScore()));
        }
        else {
            // On an empty payload the list is hidden and the error text shown instead, so the
            // marks and average keep their previous text.
            userListView.setVisibility(View.GONE);
            errText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read in readSavedInstanceState.
        outState.putInt("testId",testId);
        outState.putString("testName",testName);
        outState.putBoolean("isGroupTest",isGroupTest);

    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
        // On first creation there is no bundle, so the values from the setters are kept.
        if(savedInstanceState != null) {
            // Bundle returns 0, null and false for absent keys.
            testId = savedInstanceState.getInt("testId");
            testName = savedInstanceState.getString("testName");
            isGroupTest = savedInstanceState.getBoolean("isGroupTest");
        }
    }


}
