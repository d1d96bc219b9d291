/*
 * Routes content responses through the shared default handling, choosing the intent action each
 * one is broadcast under. Chapter content and solved example content use fixed short action names.
 * Write-style actions pass null, so success only unmasks the UI, and lookups use the action's own
 * name.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

import com.calsara.learning.R;
import com.calsara.learning.util.LearningUtil;

import org.json.JSONObject;

public class ContentCallback extends BaseCallback {

    /**
     * This constructor leaves the action unset, so setAction must be called before processResponse
     * switches on it.
     */
    public ContentCallback(Context context) {
        super(context);
    }

    public ContentCallback(Context context, CallbackAction action) {
        super(context, action);
    }

    @Override
    public void processResponse(Context context, Bundle b) {

        // Actions without a case do nothing at all, not even unmask the UI.
        switch (getAction()) {

            case GET_CHAPTER_CONTENT:
                defaultResponseHandle(context, b, "FT_CH_CNT");
                break;

            case MARK_CHAPTER_TEXT:
                defaultResponseHandle(context,b,null);
                break;

            case CREATE_USER_SOLVED_EXAMPLES:
            case CREATE_USER_PREVIOUS_QUESTION_PAPER:
                defaultResponseHandle(context, b, null);
                break;

            case GET_SOLVED_EXAMPLES_CONTENT:
                defaultResponseHandle(context, b, "FETCH_SE_CONTENT");
                break;

            case GET_SOLVED_EXAMPLES:
            case GET_PREVIOUS_QUESTION_PAPER:
            case GET_QUESTION:
            case GET_QUESTION_SOLUTION:
            case GET_REVISION:
            case GET_RC_SOLVED_EXAMPLES:
            case GET_RC_PREVIOUS_QUESTION:
            case REMOVE_CHAPTER_MARKED_TEXT:
                defaultResponseHandle(context, b, getAction().name());
                break;

        }
    }

    /**
     * For a 200 response code it parses the useId field of the JSON data. Any exception from a
     * missing or malformed body is sent as a client error broadcast with the bundle's response
     * code.
     */
    private void createdUserSolvedExamples(Context context, Bundle b) {
        try {
            int responseCode = b.getInt("respCode");
            if (responseCode == 200) {
                String jsonObj = b.getString("data");
                int use_id = Integer.parseInt(new JSONObject(jsonObj).get("useId").toString());
            }
        } catch (Exception e) {
            String message = context.getResources().getString(R.string.client_err) + " - " + e.getMessage();
            LearningUtil.sendBroadcastError(context, b.getInt("respCode"), message);
        }
    }
}
