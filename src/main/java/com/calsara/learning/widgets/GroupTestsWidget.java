/*
 * Fetches the test groups queried with self=true from the assessment server and shows them in a
 * snapping RecyclerView, or shows an empty-state label when none come back. Both loadData and
 * _renderWidget switch on widgetAction, and only USER_GROUP_TESTS does anything. The response goes
 * to the handler passed to loadData, and _renderWidget takes the JSON string to render.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.adapter.grouptest.GroupTestsAdapter;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.UserTestGroupModel;
import com.calsara.learning.util.JsonUtils;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.List;

public class GroupTestsWidget extends AbstractWidget {

    private TextView noGroupTests;
    private RecyclerView groupTestRV;

    public GroupTestsWidget(Context context, String authToken, WidgetAction widgetAction, BaseFragment fragment) {
        super(context, WidgetName.GROUP_TESTS_LIST, authToken, widgetAction, fragment);
        this.context = context;
        this.authToken = authToken;
    }

    public void loadData(AsyncHttpResponseHandler asyncHttpResponseHandler) {

        switch (widgetAction) {
            case USER_GROUP_TESTS:
                // The query asks for page 1 with a page size of 40, so only that one page is
                // requested here.
                getGroupTests(asyncHttpResponseHandler, "/usertestgroups?self=true"+"&pageNo=1&pageSize=40");
                break;
        }
    }

    /**
     * Sends a GET through the assessment client with the auth token as the Authorization header.
     * The response goes straight to the caller's handler, and nothing is parsed here.
     */
    private void getGroupTests(AsyncHttpResponseHandler asyncHttpResponseHandler, String dataURL) {

        NameValuePair authTokenHeader = new BasicNameValuePair("Authorization", authToken);
        LearningHttpClient.getAssessmentHttpClient().get(context, dataURL, null, new NameValuePair[]{authTokenHeader}, asyncHttpResponseHandler);
    }

    public void _renderWidget(String json) {

        switch (widgetAction) {
            case USER_GROUP_TESTS:
                renderUserGroupTests(json);
                break;
        }

    }

    /**
     * A null json leaves the views untouched. A null parse result or an empty list shows the
     * gtNoTestsExist label instead, and that label is looked up in the fragment's layout rather
     * than in the widget container.
     */
    private void renderUserGroupTests(String json) {

        if (json != null) {
            Type type = new TypeToken<List<UserTestGroupModel>>() {
            }.getType();
            List<UserTestGroupModel> fromJSONList = JsonUtils.fromJson(json, type);
            if (fromJSONList != null && fromJSONList.size() != 0) {
                groupTestRV = (RecyclerView) getContainerView().findViewById(R.id.gtRV);
                SnapHelper snapHelper = new LinearSnapHelper();
                // attachToRecyclerView throws IllegalStateException when the RecyclerView already
                // has an OnFlingListener, so a second render on the same view skips attaching
                // another SnapHelper.
                if (groupTestRV.getOnFlingListener() == null) {
                    snapHelper.attachToRecyclerView(groupTestRV);
                }

                // Each render builds a fresh adapter over the parsed list, which replaces any
                // earlier adapter.
                GroupTestsAdapter groupTestsAdapter = new GroupTestsAdapter(context, fromJSONList, false);
                groupTestRV.setAdapter(groupTestsAdapter);
                groupTestRV.setClipToPadding(false);
            } else {
                noGroupTests = (TextView) fragment.getLayoutView().findViewById(R.id.gtNoTestsExist);
                noGroupTests.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Empty, so this widget changes no visibility.
     */
    void modifyComponentsVisibility(Activity activity, int visibility) {
    }

}
