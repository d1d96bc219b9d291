/*
 * Shows a user's assessment scores in a horizontal list. The widget action given at construction
 * decides the title, the request path, the JSON model and the empty-result message. loadData sends
 * an authorized GET through the assessment HTTP client and passes the caller's handler straight
 * on. _renderWidget takes the response body as a string, parses it into one of two list fields and
 * binds the matching adapter. The no-argument loadData serves practice/graded and group scores.
 * The map variant serves classroom scores and reads an "eventId" entry.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.adapter.grouptest.UserGroupTestScoreRVAdapter;
import com.calsara.learning.adapter.grouptest.UserScoresRVAdapter;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.UserScoresModel;
import com.calsara.learning.model.UserTestGroupScoreModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class AssessmentScoresWidget extends AbstractWidget {
    private RecyclerView userScoresRV;
    private TextView noResultsTV;
    private TextView testScoresType;
    /**
     * Holds the last parsed list for the practice/graded and classroom actions; each non-empty
     * render replaces it.
     */
    private List<UserScoresModel> testScores;
    /**
     * Holds the last parsed list for the group action; it stays untouched under the other actions.
     */
    private List<UserTestGroupScoreModel> groupTestScores;

    public AssessmentScoresWidget(Context context, String authToken, WidgetAction widgetAction, BaseFragment fragment) {
        super(context, WidgetName.ASSESSMENT_SCORES, authToken, widgetAction,fragment);
        this.context = context;
        this.authToken = authToken;
        userScoresRV = getContainerView().findViewById(R.id.rvUserScores);
        noResultsTV = getContainerView().findViewById(R.id.noResultsTV);
        testScoresType = getContainerView().findViewById(R.id.typeOfScoresId);

        // Set Title Based on widget Action
        if (widgetAction == WidgetAction.ASSESSMENT_GET_TEST_SCORES) {
            // If the action matches none of these three checks, the title keeps whatever text the
            // layout gives it.
            testScoresType.setText(context.getString(R.string.practiceGradedTestScores));
        }
        if (widgetAction == WidgetAction.ASSESSMENT_GET_GROUPTEST_SCORES) {
            testScoresType.setText(context.getString(R.string.groupTestScores));
        }
        if (widgetAction == WidgetAction.ASSESSMENT_GET_MYPAL_CLASSROOM_TEST_SCORES) {
            testScoresType.setText(context.getString(R.string.classroomTestScores));
        }
    }

    @Override
    void modifyComponentsVisibility(Activity activity, int visibility) {

    }

    @Override
    public void loadData(AsyncHttpResponseHandler responseHandler) {
        // Only the two listed actions send a request; for any other action nothing is sent and the
        // handler gets no callback from here.
        String graphURL = "";
        switch (widgetAction) {
            case ASSESSMENT_GET_TEST_SCORES:
                graphURL = "/userscores";
                getTestScores(responseHandler, graphURL);
                break;
            case ASSESSMENT_GET_GROUPTEST_SCORES:
                graphURL = "/usergroupscores";
                getTestScores(responseHandler, graphURL);
                break;
        }
    }

    @Override
    public void loadData(AsyncHttpResponseHandler responseHandler, Map<String, Object> requestParams) {
        String graphURL;
        Object eventId;
        switch (widgetAction) {
            case ASSESSMENT_GET_MYPAL_CLASSROOM_TEST_SCORES:
                // The event id is concatenated as it is. For example, 42 gives
                // "/userscores?ev=42", and a missing key gives "ev=null".
                eventId = requestParams.get("eventId");
                graphURL = "/userscores?ev=" + eventId;
                getTestScores(responseHandler, graphURL);
                break;
        }
    }

    private void getTestScores(AsyncHttpResponseHandler responseHandler, String graphURL) {
        // The token becomes the whole Authorization header value; no scheme prefix is added here.
        BasicNameValuePair headerParam = new BasicNameValuePair("Authorization", authToken);
        // The path is relative, no request parameters are sent, and the only extra header is the
        // authorization one.
        LearningHttpClient.getAssessmentHttpClient().get(context, graphURL, null, new NameValuePair[]{headerParam}, responseHandler);
    }

    @Override
    public void _renderWidget(String jsonResponse) {
        // An empty body shows a message specific to the action. A parsed but empty list falls
        // through to the adapter helpers, which use their own message.
        switch (widgetAction) {
            case ASSESSMENT_GET_TEST_SCORES:
                if (!LearningUtil.isEmpty(jsonResponse)) {
                    Type listType = new TypeToken<List<UserScoresModel>>() {}.getType();
                    // A null or empty result is caught in setUserScoresToAdapter, which then shows
                    // the practice/graded message.
                    testScores = JsonUtils.fromJson(jsonResponse, listType);
                    // Set the User scores
                    setUserScoresToAdapter();
                } else {
                    // Clearing the adapter removes rows left over from an earlier render.
                    userScoresRV.setAdapter(null);
                    noResultsTV.setText(context.getString(R.string.no_practice_graded_results_available));
                    LearningUtil.showViews(noResultsTV);
                }
                break;
            case ASSESSMENT_GET_GROUPTEST_SCORES:
                if (!LearningUtil.isEmpty(jsonResponse)) {
                    Type listType = new TypeToken<List<UserTestGroupScoreModel>>() {}.getType();
                    groupTestScores = JsonUtils.fromJson(jsonResponse, listType);
                    // Set the User scores
                    setUserGroupScoresToAdapter();
                } else {
                    userScoresRV.setAdapter(null);
                    noResultsTV.setText(context.getString(R.string.no_group_test_results_available));
                    LearningUtil.showViews(noResultsTV);
                }
                break;
            case ASSESSMENT_GET_MYPAL_CLASSROOM_TEST_SCORES:
                // The extra "[]" check gives the classroom case its own message. Without it, an
                // empty array would reach setUserScoresToAdapter and show the practice/graded
                // text.
                if (!LearningUtil.isEmpty(jsonResponse) && !jsonResponse.equals("[]")) {
                    Type listType = new TypeToken<List<UserScoresModel>>() {}.getType();
                    testScores = JsonUtils.fromJson(jsonResponse, listType);
                    // Set the User scores
                    setUserScoresToAdapter();
                } else {
                    userScoresRV.setAdapter(null);
                    noResultsTV.setText(context.getString(R.string.no_results_available));
                    LearningUtil.showViews(noResultsTV);
                }
                break;
        }
    }

    private void setUserScoresToAdapter() {
        if (testScores != null && testScores.size() > 0) {
            // Set the adapter
            UserScoresRVAdapter userScoresRVAdapter = new UserScoresRVAdapter(context, testScores);
            // The layout manager is set again on each successful render, just before the adapter
            // is attached.
            LearningUtil.setHorizontalLayoutManagerToRV(context, userScoresRV);
            userScoresRV.setAdapter(userScoresRVAdapter);
            // Hides a message that an earlier empty render may have shown.
            LearningUtil.hideViews(noResultsTV);
        } else {
            userScoresRV.setAdapter(null);
            noResultsTV.setText(context.getString(R.string.no_practice_graded_results_available));
            LearningUtil.showViews(noResultsTV);
        }
    }

    private void setUserGroupScoresToAdapter() {
        if (groupTestScores != null && groupTestScores.size() > 0) {
            // Set the adapter
            UserGroupTestScoreRVAdapter userGroupScoresRVAdapter = new UserGroupTestScoreRVAdapter(context, groupTestScores);
            // Both helpers share the same RecyclerView, so this swaps out any user-score adapter
            // bound before.
            LearningUtil.setHorizontalLayoutManagerToRV(context, userScoresRV);
            userScoresRV.setAdapter(userGroupScoresRVAdapter);
            LearningUtil.hideViews(noResultsTV);
        } else {
            userScoresRV.setAdapter(null);
            noResultsTV.setText(context.getString(R.string.no_group_test_results_available));
            LearningUtil.showViews(noResultsTV);
        }
    }
}
