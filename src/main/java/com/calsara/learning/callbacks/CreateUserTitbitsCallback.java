/*
 * Handles the response to creating a user titbit. After unmasking the UI, a server error goes to
 * the shared broadcast. Otherwise the data is parsed as JSON and its utId field is read as an
 * integer.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.R;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.util.LearningUtil;

import org.json.JSONObject;

public class CreateUserTitbitsCallback implements ResponseCallback {

    private FragmentActivity activity;

    public CreateUserTitbitsCallback(FragmentActivity activity, Bundle b) {
        this.activity = activity;
    }

    public void processResponse(Context context, Bundle b) {

        LearningUtil.broadCastUnMaskAction(context);

        if (b.getBoolean("hasError")) {
            LearningUtil.broadCastServerError(context, b);
        } else {
            try {
                String jsonObj = b.getString("data");
                // A null or malformed body, a missing utId key or a non-integer value all throw.
                // The catch turns that into a client error broadcast with the response code.
                int use_id = Integer.parseInt(new JSONObject(jsonObj).get("utId").toString());
            } catch (Exception e) {
                String message = context.getResources().getString(R.string.client_err) + " - " + e.getMessage();
                LearningUtil.sendBroadcastError(context, b.getInt("respCode"), message);
            }
        }
    }
}
