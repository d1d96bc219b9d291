/*
 * Fetches and shows a user's tests in one of three modes chosen by widgetAction: practice, actual
 * (graded) or classroom. The loadData overloads issue an authenticated GET to the assessment
 * client and relay the raw response to the caller's handler. _renderWidget then parses the body
 * into UserTestModel objects; for actual tests it can merge tests stored offline in SQLite and
 * sort the result by start time. The list ends up in a horizontal RecyclerView with a count added
 * to the header, or a mode-specific "no tests" message is shown instead. testModelLst is a field,
 * so its value carries from one render to the next.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.adapter.AssessmentTestListAdapter;
import com.calsara.learning.db.dao.SQLLiteUserTestOfflineDAO;
import com.calsara.learning.enums.TestType;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.User;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.Settings;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class TestsListWidget extends AbstractWidget {

    /**
     * Each render case overwrites this only when the response body is non-empty, so an empty body
     * leaves any previous list in place.
     */
    List<UserTestModel> testModelLst = null;
    private TextView noTestsExistTV, typeOfTestsTV;
    private RecyclerView testsRV;

    /**
     * Views are looked up in the container view, and the header text is picked from the action;
     * any other action keeps the layout's own header text.
     */
    public TestsListWidget(Context context, String authToken, WidgetAction widgetAction, BaseFragment fragment) {
        super(context, WidgetName.TESTS_LIST, authToken, widgetAction, fragment);
        this.context = context;
        this.authToken = authToken;
        testsRV = (RecyclerView) getContainerView().findViewById(R.id.ptRV);
        noTestsExistTV = (TextView) getContainerView().findViewById(R.id.ptNoTestsExist);
        typeOfTestsTV = (TextView) getContainerView().findViewById(R.id.typeOfTestsId);

        if (widgetAction == WidgetAction.PRACTICE_TESTS) {
            typeOfTestsTV.setText(context.getString(R.string.practice_tests_header));
        }

        if (widgetAction == WidgetAction.ACTUAL_TESTS) {
            typeOfTestsTV.setText(context.getString(R.string.actual_tests_header));
        }

        if (widgetAction == WidgetAction.CLASSROOM_TESTS) {
            typeOfTestsTV.setText(context.getString(R.string.classroom_tests_header));
        }
    }

    /**
     * Serves only practice and actual tests; for any other action nothing is requested and the
     * handler is never called, so classroom tests must use the overload that takes an eventId.
     */
    @Override
    public void loadData(AsyncHttpResponseHandler responseHandler) {
        switch (widgetAction) {
            case PRACTICE_TESTS:
                getPracticeTests(responseHandler);
                break;
            case ACTUAL_TESTS:
                getActualTests(responseHandler);
                break;
        }
    }

    /**
     * extraData must be non-null and hold a String under "eventId"; any action other than
     * CLASSROOM_TESTS does nothing here.
     */
    @Override
    public void loadData(AsyncHttpResponseHandler responseHandler, Map<String, Object> extraData) {
        switch (widgetAction) {
            case CLASSROOM_TESTS:
                String eventId = (String) extraData.get("eventId");
                getClassroomTests(responseHandler, eventId);
                break;
        }
    }

    @Override
    void _renderWidget(final String data) {
        // The TypeToken subclass keeps the generic List<UserTestModel> type at runtime so the JSON
        // parser can build the right element type.
        Type type = new TypeToken<List<UserTestModel>>() {
        }.getType();

        // A fresh adapter is created on every render.
        AssessmentTestListAdapter assessmentTestListAdapter = new AssessmentTestListAdapter(context);

        switch (widgetAction) {
            case PRACTICE_TESTS:
                //Get Test Models from JSON String.
                if (!LearningUtil.isEmpty(data)) {
                    testModelLst = new ArrayList<>();
                    testModelLst = JsonUtils.fromJson(data, type);
                }
                break;
            case ACTUAL_TESTS:
                //Get Test Models from JSON String.
                if (!LearningUtil.isEmpty(data)) {
                    testModelLst = JsonUtils.fromJson(data, type);
                }

                //Get offline tests from SQLLite.
                List<UserTestModel> offLineTestModels = new ArrayList<>();
                // Offline tests are read only when the "offline.support" setting is on, and only
                // for the current user's id and organisation id.
                if (Settings.getInstance().getBoolean("offline.support")) {
                    User user = LearningUtil.getUser(context);
                    SQLLiteUserTestOfflineDAO userTestOfflineDAO = new SQLLiteUserTestOfflineDAO(context);
                    offLineTestModels = userTestOfflineDAO.getUserTests(user.getId(), user.getUserDetails().getOrgId());
                }

                // A null or empty result from the DAO leaves the online list untouched and
                // unsorted.
                if (offLineTestModels != null && offLineTestModels.size() > 0) {
                    if (testModelLst != null) {
                        testModelLst.addAll(offLineTestModels);
                    } else {
                        testModelLst = offLineTestModels;
                    }
                    // Sorts ascending by start time, so an offline test starting at 09:00 comes
                    // before an online one at 10:00; a test or start time that is null would throw
                    // here.
                    Collections.sort(testModelLst, new Comparator<UserTestModel>() {
                        @Override
                        public int compare(UserTestModel test1, UserTestModel test2) {
                            return test1.getTest().getStartTime().compareTo(test2.getTest().getStartTime());
                        }
                    });
                }
                break;
            case CLASSROOM_TESTS:
                //Get Test Models from JSON String.
                if (!LearningUtil.isEmpty(data)) {
                    testModelLst = JsonUtils.fromJson(data, type);
                }
                break;
        }

        // Actual tests have no branch of their own and fall to the graded-tests message.
        if (testModelLst == null || testModelLst.size() == 0) {
            //Hide Test List RV.
            if (widgetAction == WidgetAction.PRACTICE_TESTS) {
                noTestsExistTV.setText(R.string.no_practice_tests);
            } else if (widgetAction == WidgetAction.CLASSROOM_TESTS) {
                noTestsExistTV.setText(R.string.no_classroom_tests);
            } else {
                noTestsExistTV.setText(R.string.no_graded_tests);
            }
            LearningUtil.hideViews(testsRV);
            LearningUtil.showViews(noTestsExistTV);
        } else {
            //Hide No Tests common TV.
            assessmentTestListAdapter.setUserTestModels(testModelLst);
            // The horizontal layout manager is set again on every render.
            LearningUtil.setHorizontalLayoutManagerToRV(context, testsRV);
            testsRV.setAdapter(assessmentTestListAdapter);
            String testTitle = typeOfTestsTV.getText().toString();
            // Appends the count to whatever the header currently shows; e.g. "Practice Tests" with
            // 3 tests becomes "Practice Tests (3)".
            typeOfTestsTV.setText(testTitle + " (" + testModelLst.size() + ")");
            assessmentTestListAdapter.notifyDataSetChanged();

            //Show Test List RV.
            LearningUtil.showViews(testsRV);
            LearningUtil.hideViews(noTestsExistTV);

        }

    }

    /**
     * Intentionally empty; this widget switches its views inside _renderWidget.
     */
    @Override
    void modifyComponentsVisibility(Activity activity, int visibility) {
    }

    /**
     * Requests the user's practice tests by passing the practice type as the ty query parameter,
     * and relays status, headers, body or error unchanged to the handler given to loadData.
     */
    private void getPracticeTests(final AsyncHttpResponseHandler asyncHttpResponseHandler) {
        new Get()
                .with(context)
                .withHttpClient(LearningHttpClient.getAssessmentHttpClient())
                .withAuthHeader()
                .url("/usertests/forme?ty=" + TestType.PRACTICE.getType())
                .onSuccess(new Get.SuccessCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        asyncHttpResponseHandler.onSuccess(statusCode, headers, responseBody);
                    }
                })
                .onFailure(new Get.FailureCallback() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        asyncHttpResponseHandler.onFailure(statusCode, headers, responseBody, error);
                    }
                })
                .call();
    }

    /**
     * Same request as getPracticeTests but with the actual test type.
     */
    private void getActualTests(final AsyncHttpResponseHandler asyncHttpResponseHandler) {
        new Get()
                .with(context)
                .withHttpClient(LearningHttpClient.getAssessmentHttpClient())
                .withAuthHeader()
                .url("/usertests/forme?ty=" + TestType.ACTUAL.getType())
                .onSuccess(new Get.SuccessCallback() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        asyncHttpResponseHandler.onSuccess(statusCode, headers, responseBody);
                    }
                })
                .onFailure(new Get.FailureCallback() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        asyncHttpResponseHandler.onFailure(statusCode, headers, responseBody, error);
                    }
                })
                .call();
    }

    /**
     * Builds the path from the raw eventId; the lambdas relay results just like the anonymous
     * callbacks above.
     */
    private void getClassroomTests(final AsyncHttpResponseHandler asyncHttpResponseHandler, final String eventId) {
        new Get()
                .with(context)
                .withHttpClient(LearningHttpClient.getAssessmentHttpClient())
                .withAuthHeader()
                .url("/events/" + eventId + "/usertests")
                .onSuccess((statusCode, headers, responseBody) -> asyncHttpResponseHandler.onSuccess(statusCode, headers, responseBody))
                .onFailure((statusCode, headers, responseBody, error) -> asyncHttpResponseHandler.onFailure(statusCode, headers, responseBody, error))
                .call();
    }
}
