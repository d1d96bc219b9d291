/*
 * Renders dashboard widgets from broadcast results. It rebuilds a WidgetResponse from the
 * "widgetResp" bundle, asks WidgetFactory for the widget matching its name and action, then
 * renders the returned data into it or shows a widget error. An unauthorized response is
 * rebroadcast as a server error instead. The fragment is required, since its activity supplies the
 * token and the views.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.http.HttpResponseCode;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.widgets.Widget;
import com.calsara.learning.widgets.WidgetAction;
import com.calsara.learning.widgets.WidgetFactory;
import com.calsara.learning.widgets.WidgetName;
import com.calsara.learning.widgets.WidgetResponse;

public class DashboardBroadCastReceiver extends BaseBroadCastReceiver {

    public DashboardBroadCastReceiver(Context context) {
        super(context);
    }

    public DashboardBroadCastReceiver(BaseFragment fromFragment, Context context) {
        super(fromFragment, context);
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        FragmentActivity activity = getFromFragment().getActivity();
        String token = LearningUtil.getToken(activity);
        WidgetResponse widgetResponse = WidgetResponse.getWidgetResponse(intent.getBundleExtra("widgetResp"));

        WidgetName widgetName = widgetResponse.getWidgetName();
        WidgetAction widgetAction = widgetResponse.getWidgetAction();

        // When the factory returns null the broadcast is dropped with no UI change.
        Widget widget = WidgetFactory.getWidget(context, widgetName, token, widgetAction, getFromFragment());

        if (widget != null) {
            if (!widgetResponse.hasError()) {
                LearningUtil.renderWidget(activity, widget, widgetResponse.getData());
            } else {
                // Checked only on error responses, and the early return means no widget error is
                // shown for an unauthorized code.
                if (widgetResponse.getRespCode() == HttpResponseCode.UNAUTHORIZED_RESP_CODE) {
                    LearningUtil.broadCastServerError(context, widgetResponse.getBundle());
                    return;
                }
                LearningUtil.showWidgetError(activity, widget, widgetResponse.getData());
            }
        }
    }
}
