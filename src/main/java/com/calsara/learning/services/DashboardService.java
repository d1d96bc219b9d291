/*
 * Loads the dashboard widgets in the background when started with the DASHBOARD action, and
 * returns each widget's raw server reply as its own DASHBOARD broadcast. Subject analysis and
 * titbits are created through WidgetFactory with the stored session token. Each load gets its own
 * handler that remembers the widget name. Each reply is packed into a Bundle under "widgetResp",
 * so receivers tell the two apart by "widgetName" and should not count on their order.
 */
package com.calsara.learning.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.calsara.learning.http.AbsAsyncHttpResponseHandler;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.widgets.Widget;
import com.calsara.learning.widgets.WidgetAction;
import com.calsara.learning.widgets.WidgetFactory;
import com.calsara.learning.widgets.WidgetName;

import cz.msebera.android.httpclient.Header;

public class DashboardService extends IntentService {

    public DashboardService() {
        super("DashboardService");
    }

    public static void startDashboard(Context context) {
        Intent intent = new Intent(context, DashboardService.class);
        intent.setAction("DASHBOARD");
        context.startService(intent);
    }

    public static void stopDashboard(Context context) {
        Intent intent = new Intent(context, DashboardService.class);
        intent.setAction("DASHBOARD");
        context.stopService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("DASHBOARD".equals(action)) {
                SharedPreferences preferences = getSharedPreferences("com.learning.calsara.UserPrefrences", Context.MODE_PRIVATE);
                // The token is null when none has been saved, and it is passed to the factory as
                // it is.
                String token = preferences.getString("token", null);
                Widget widget = WidgetFactory.getWidget(this, WidgetName.SUBJECT_ANALYSIS, token, WidgetAction.DEFAULT, null);
                widget.loadData(new WidgetAsyncResponseHandler(widget.getWidgetName()));
                widget = WidgetFactory.getWidget(this, WidgetName.TITBITS, token, WidgetAction.DEFAULT, null);
                widget.loadData(new WidgetAsyncResponseHandler(widget.getWidgetName()));
            }
        }
    }

    /**
     * Sets the bundle fields every receiver reads: "respCode", "hasError", "widgetName" as the
     * enum's name, and "data" as the body text, or null when there was no body.
     */
    private Bundle createWidgetResponseBundle(int statusCode, byte[] responseBody, boolean hasError,
                                              WidgetName widgetName) {
        Bundle bundle = new Bundle();
        bundle.putInt("respCode", statusCode);
        bundle.putBoolean("hasError", hasError);
        bundle.putString("data", responseBody != null ? new String(responseBody) : null);
        bundle.putString("widgetName", widgetName.name());
        return bundle;
    }

    private void broadWidgetResponse(Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction("DASHBOARD");
        intent.putExtra("widgetResp", bundle);
        LearningUtil.sendBroadcast(getApplicationContext(), intent);
    }

    /**
     * An inner, non-static class, so its callbacks can reach the service's bundle and broadcast
     * helpers.
     */
    class WidgetAsyncResponseHandler extends AbsAsyncHttpResponseHandler {
        private WidgetName widgetName;

        WidgetAsyncResponseHandler(WidgetName widgetName) {
            this.widgetName = widgetName;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Bundle bundle = createWidgetResponseBundle(statusCode, responseBody, false, widgetName);
            broadWidgetResponse(bundle);

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failure bodies are also written to standard output before the same broadcast goes
            // out with hasError set to true.
            System.out.println("Resp Error: " + (responseBody != null ? new String(responseBody) : null));
            Bundle bundle = createWidgetResponseBundle(statusCode, responseBody, true, widgetName);
            broadWidgetResponse(bundle);
        }
    }


}
