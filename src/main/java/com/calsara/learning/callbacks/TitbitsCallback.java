/*
 * Handles server responses for titbit requests. It first broadcasts an unmask action, then sends
 * server errors to the shared error broadcast and successful payloads to one of three handlers
 * chosen by the callback's action. Chapter titbits fetched for a user are cached in user
 * preferences under "tb_chapter" and then echoed to the titbits widget. Chapter-list titbits are
 * rebroadcast unchanged, and actions outside the switch get no handling beyond the unmask.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

import com.calsara.learning.R;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.widgets.WidgetAction;
import com.calsara.learning.widgets.WidgetName;

import org.json.JSONObject;

public class TitbitsCallback extends BaseCallback {

    public TitbitsCallback(Context ctx, CallbackAction action) {
        super(ctx, action);
    }

    @Override
    public void processResponse(Context ctx, Bundle response) {

        // Sent before any branching, so the unmask goes out for errors and for every action,
        // including ones the switch does not handle.
        LearningUtil.broadCastUnMaskAction(ctx);
        //Check for connection error

        if (response.getBoolean("hasError") == true) {
            LearningUtil.broadCastServerError(ctx, response);
        } else {
            switch (getAction()) {
                case CREATE_TITBITS:
                    createdTitbits(ctx, response);
                    break;
                case GET_USER_CHAPTER_TITBITS:
                    getUserChapterTitbits(ctx, response);
                    break;
                case CHAPTER_TITBITS:
                    getUserChapterTitbitsForChapterList(ctx, response);
                    break;
            }
        }
    }

    private void createdTitbits(Context ctx, Bundle response) {


        // Only a 200 response code is parsed. Any exception thrown while reading or parsing "data"
        // or "utId" is reported as a client error carrying the original response code.
        try {

            String data;

            //Check if valid response received
            if (response.getInt("respCode") == 200) {

                data = response.getString("data");
                JSONObject jsonObj = new JSONObject(data);
                Integer utId = Integer.parseInt(jsonObj.get("utId").toString());

            }


        } catch (Exception exception) {
            // The message joins the localized client error text to the exception text, for example
            // the client_err string, then " - ", then the parse failure message.
            String error = ctx.getResources().getString(R.string.client_err) + " - " + exception.getMessage();
            LearningUtil.sendBroadcastError(ctx, response.getInt("respCode"), error);
        }
    }

    private void getUserChapterTitbits(Context ctx, Bundle response) {

        if (response.getBoolean("hasError") == true) {
            LearningUtil.broadCastServerError(ctx, response);
        } else {
            String data = response.getString("data");

            try {
                // Storing happens before the broadcast, so a widget reacting to the response can
                // already read the cached chapter titbits from preferences.
                LearningUtil.storePreference(ctx, "com.learning.calsara.UserPrefrences", "tb_chapter", data);
                //send back resp message
                LearningUtil.broadCastResponse(ctx, LearningUtil.createWidgetResponseBundle(200, data, false, WidgetName.TITBITS, WidgetAction.TITBITS_GET_TITBITS));

            } catch (Exception exception) {
                String error = ctx.getResources().getString(R.string.client_err) + " - " + exception.getMessage();
                LearningUtil.sendBroadcastError(ctx, response.getInt("respCode"), error);
            }

        }

    }

    private void getCounselCount(Context ctx, Bundle response) {

        String data = response.getString("data");
        try {
            LearningUtil.storePreference(ctx, "com.learning.calsara.UserPrefrences", "counsel_reply_count", data);

        } catch (Exception exception) {
            String error = ctx.getResources().getString(R.string.client_err) + " - " + exception.getMessage();
            LearningUtil.sendBroadcastError(ctx, response.getInt("respCode"), error);
        }

    }

    private void getUserChapterTitbitsForChapterList(Context ctx, Bundle response) {
        if (response.getBoolean("hasError") == true) {
            LearningUtil.broadCastServerError(ctx, response);
        } else {
            String data = response.getString("data");
            // The raw data string is broadcast without parsing, under the fixed action name its
            // receivers listen for.
            broadCast(data, "CHAPTER_TITBITS_ACTION");
        }
    }


}
