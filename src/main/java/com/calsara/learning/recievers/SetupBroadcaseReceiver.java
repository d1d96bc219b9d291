/*
 * Finishes device setup after a setup request returns. A successful result's "data" JSON is parsed
 * into a DeviceSetupModel and saved. Periodic background work is scheduled depending on the org id
 * and an offline setting. The app then routes to home or login, whether setup succeeded or not.
 */
package com.calsara.learning.recievers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.model.DeviceSetupModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.Settings;

public class SetupBroadcaseReceiver extends BaseBroadCastReceiver {

    public SetupBroadcaseReceiver(Context context) {
        super(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The unmask broadcast goes out before any parsing, so it is sent for failed and missing
        // results too.
        LearningUtil.broadCastUnMaskAction(this.context);
        Bundle bundle = intent.getExtras();
        if (bundle != null && !bundle.getBoolean("hasError")) {
            TypeToken<DeviceSetupModel> typeToken = new TypeToken<DeviceSetupModel>() {
            };
            DeviceSetupModel modelDevice = JsonUtils.fromJson(bundle.getString("data"), typeToken.getType());
            LearningUtil.saveDevice(this.context, modelDevice);
            // Periodic work starts for any org id other than -1; for -1 it starts only when the
            // offline.support setting is true.
            if (modelDevice.getOrgId() != -1 || Settings.getInstance().getBoolean("offline.support")) {
                LearningUtil.startPeriodicWorkRequest(this.context);
            }
        }
        // Routing runs for error results and a null bundle as well, so this screen is left in
        // every case that reaches this line.
        LearningUtil.routeToHomeOrLogin((Activity) this.context, null, false);
    }
}
