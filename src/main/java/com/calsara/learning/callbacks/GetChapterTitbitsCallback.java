/*
 * Handles the response to a chapter titbits request. On error it passes the bundle to the shared
 * server-error broadcast. Otherwise it saves the JSON payload in the user preferences under
 * tb_chapter and forwards it to the dashboard. The payload is wrapped in a widget response bundle
 * tagged with the TITBITS widget and its get action. That bundle is then sent as the widgetResp
 * extra of a DASHBOARD intent, through the activity captured at construction.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.widgets.WidgetAction;
import com.calsara.learning.widgets.WidgetName;

public class GetChapterTitbitsCallback implements ResponseCallback{

    /**
     * Only the activity is stored; it is the context used for the outgoing broadcast.
     */
    private FragmentActivity activity;
    public GetChapterTitbitsCallback(FragmentActivity activity, Bundle bundle){
        this.activity = activity;
    }
    @Override
    public void processResponse(Context context, Bundle bundle) {
        if (bundle.getBoolean("hasError")) {
            LearningUtil.broadCastServerError(context, bundle);
        } else {
            String jsonData = bundle.getString("data");
            LearningUtil.storePreference(context,"com.learning.calsara.UserPrefrences", "tb_chapter", jsonData);

            Bundle responseBundle = createWidgetResponseBundle(200, jsonData, false, WidgetName.TITBITS, WidgetAction.TITBITS_GET_TITBITS);
            broadCastResponse(responseBundle);
        }
    }

    /**
     * The only caller fixes the response code at 200 and hasError at false; enum names, not
     * ordinals, are stored so receivers can match them as strings.
     */
    private Bundle createWidgetResponseBundle(int respCode, String data, boolean hasError, WidgetName widgetName, WidgetAction widgetAction){
        Bundle bundle = new Bundle();
        bundle.putInt("respCode", respCode);
        bundle.putBoolean("hasError", hasError);
        bundle.putString("data", data);
        bundle.putString("widgetName", widgetName.name());
        bundle.putString("widgetAction", widgetAction.name());

        return bundle;
    }

    private void broadCastResponse(Bundle responseBundle) {
        Intent intent = new Intent();
        intent.setAction("DASHBOARD");
        intent.putExtra("widgetResp", responseBundle);
        LearningUtil.sendBroadcast(activity, intent);
    }
}
