/*
 * Turns an HTTP outcome into a broadcast for widgets: success and failure both build the same
 * Bundle, differing only in the hasError flag, and send it inside an Intent whose action defaults
 * to DASHBOARD. Because the parent forces pool-thread callbacks, the broadcast is sent from the
 * thread that finished the request, not the main thread.
 */
package com.calsara.learning.http;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.widgets.WidgetAction;
import com.calsara.learning.widgets.WidgetName;

import cz.msebera.android.httpclient.Header;

public class WidgetAsyncResponseHandler extends AbsAsyncHttpResponseHandler{

    private Context context;
    private WidgetName widgetName;
    private WidgetAction widgetAction;

    /**
     * Intent action that receivers filter on; setAction only takes effect if called before the
     * response arrives.
     */
    private String action = "DASHBOARD";

    /**
     * widgetName and widgetAction must be non-null, because their names are read when the bundle
     * is built.
     */
    public WidgetAsyncResponseHandler(Context context, WidgetName widgetName, WidgetAction widgetAction) {
        super();
        this.context = context;
        this.widgetName = widgetName;
        this.widgetAction = widgetAction;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        broadCastResponse(createWidgetResponseBundle(statusCode, responseBody, false, widgetName, widgetAction));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        broadCastResponse(createWidgetResponseBundle(statusCode, responseBody, true, widgetName, widgetAction));
    }

    /**
     * Receivers read the keys respCode, hasError, data, widgetName and widgetAction; offline
     * failures arrive with respCode -1.
     */
    private Bundle createWidgetResponseBundle(int respCode, byte[] response, boolean hasError, WidgetName widgetName, WidgetAction widgetAction) {
        Bundle bundle = new Bundle();
        bundle.putInt("respCode", respCode);
        bundle.putBoolean("hasError", hasError);
        // failures without a response body (e.g. timeouts) deliver a null body
        bundle.putString("data", response != null ? new String(response) : null);
        bundle.putString("widgetName", widgetName.name());
        bundle.putString("widgetAction", widgetAction.name());
        return bundle;
    }

    private void broadCastResponse(Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("widgetResp",bundle);
        LearningUtil.sendBroadcast(context, intent);
    }

    public void setAction(String action){
        this.action = action;
    }

}
