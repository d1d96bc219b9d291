/*
 * Loads live events over an authenticated GET and, depending on the widget's action, either lists
 * them in a horizontally snapping RecyclerView or passes the server response to
 * LearningUtil.joinLiveClass. loadData sends the request to the path from getDataURL() through the
 * caller's handler, and _renderWidget branches on widgetAction to decide what a response string
 * means. All views are looked up in the fragment's layout view at render time, so rendering needs
 * that layout to be inflated.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.adapter.MypalLiveClassesAdapter;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.EventsModel;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.List;

public class MyPalLiveWidget extends AbstractWidget {

    private LinearLayoutManager linearLayoutManager;
    private ImageView mypalLiveIcon;
    private List<EventsModel> eventsModels = null;
    private RecyclerView rv;
    private TextView noLiveClasses;

    /**
     * Besides naming the widget MYPAL_LIVE, copies context and authToken onto the inherited fields
     * that loadData and rendering read.
     */
    public MyPalLiveWidget(Context context, String authToken, WidgetAction widgetAction, BaseFragment fragment) {
        super(context, WidgetName.MYPAL_LIVE, authToken, widgetAction, fragment);
        this.context = context;
        this.authToken = authToken;
    }

    @Override
    public void loadData(AsyncHttpResponseHandler handler) {

        // The token is sent unchanged as the Authorization value, in a one-element header array.
        BasicNameValuePair header = new BasicNameValuePair("Authorization", authToken);
        NameValuePair[] headers = new NameValuePair[1];
        headers[0] = header;

        String url = getDataURL();
        // Params are null, so no query string is added to the relative path.
        LearningHttpClient.getAssessmentHttpClient().get(context, url, null, headers,
                handler);
    }

    @Override
    public void modifyComponentsVisibility(Activity activity, int visibility) {
    }

    @Override
    public void _renderWidget(String serverResponse) {
        switch (widgetAction) {
            case GET_MYPAL_LIVE_CLASSES:
                renderLiveClasses(serverResponse);
                break;
            case JOIN_LIVE:
                LearningUtil.joinLiveClass(context, fragment, serverResponse);
                break;
            default:
                //do nothing
        }
    }

    private void renderLiveClasses(String serverResponse) {
        // A null response changes nothing on screen: neither the list nor the empty-state text is
        // touched.
        if (serverResponse != null) {
            PageResponse<EventsModel> pageResponse =
                    JsonUtils.fromJson(serverResponse, new TypeToken<PageResponse<EventsModel>>() {
                    }.getType());
            noLiveClasses = fragment.getLayoutView().findViewById(R.id.no_mypalLiveClasses);
            // A parse that yields null or reports zero total pages is treated as empty and shows
            // the no_mypalLiveClasses text instead of the list.
            if(pageResponse != null && pageResponse.getTotalPages()!=0){
                noLiveClasses.setVisibility(View.GONE);
                eventsModels = pageResponse.getItems();
                mypalLiveIcon = fragment.getLayoutView().findViewById(R.id.mypalLiveIcon);
                mypalLiveIcon.setVisibility(View.VISIBLE);

                rv = (RecyclerView) fragment.getLayoutView().findViewById(R.id.recyclerView);
                linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                // LinearSnapHelper.attachToRecyclerView throws IllegalStateException if a fling
                // listener is already set, so this check lets the method run again on the same
                // RecyclerView.
                if (rv.getOnFlingListener() == null) {
                    LinearSnapHelper snapHelper = new LinearSnapHelper();
                    snapHelper.attachToRecyclerView(rv);
                    rv.setOnFlingListener(snapHelper);
                }
                // With one card there is no right padding; otherwise a dimen value converted from
                // dp to pixels is added on the right, and since clipToPadding is turned off below,
                // items still draw inside that padding.
                if (eventsModels.size() == 1) {
                    rv.setPadding(0, 0, 0, 0);
                } else {
                    rv.setPadding(0, 0, (int) LearningUtil.convertDpToPixel(LearningUtil.getDimension(context, R.dimen.widget_titbit_viewpager_right_padding), context), 0);
                }
                // Each render builds a fresh adapter and layout manager, replacing whatever the
                // RecyclerView showed before.
                MypalLiveClassesAdapter mypalLiveClassesAdapter = new MypalLiveClassesAdapter(eventsModels, context);
                rv.setLayoutManager(linearLayoutManager);
                rv.setAdapter(mypalLiveClassesAdapter);
                rv.setClipToPadding(false);
            } else {
                noLiveClasses.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getDataURL() {
        return "/events";
    }
}
