/*
 * Runs login and logout against the backend on the IntentService worker thread and reports each
 * outcome as a local broadcast with action "LOGIN" or "LOGOUT". The static start and stop helpers
 * build the intents, and onHandleIntent routes them by action to a handler that sends an HTTP
 * request. The response callbacks turn each reply into a broadcast carrying hasError, respCode,
 * errMsg, token or resp extras, which listeners read. callLogout is public and static, so the
 * Firebase messaging service calls it directly without starting this service.
 */
package com.calsara.learning.services;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationService extends IntentService {


    public AuthenticationService() {
        super("AuthenticationService");
    }

    /**
     * The caller's payload is carried through the request untouched and returned in the successful
     * LOGIN broadcast, so the caller can continue what it started.
     */
    public static ComponentName startLoginService(Context context, String userName, String password, Serializable payload) {
        Intent intent = new Intent(context, AuthenticationService.class);
        intent.setAction("LOGIN");
        intent.putExtra("userName", userName);
        intent.putExtra("passWord", password);
        intent.putExtra("payload", payload);
        return context.startService(intent);
    }

    /**
     * stopService stops the whole service component; the action set here does not pick out a
     * single queued request.
     */
    public static void stopLoginService(Context context) {
        Intent intent = new Intent(context, AuthenticationService.class);
        intent.setAction("LOGIN");
        context.stopService(intent);
    }

    public static ComponentName startLogoutService(Context context) {
        Intent intent = new Intent(context, AuthenticationService.class);
        intent.setAction("LOGOUT");
        return context.startService(intent);
    }

    public static void stopLogoutService(Context context) {
        Intent intent = new Intent(context, AuthenticationService.class);
        intent.setAction("LOGOUT");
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
            if ("LOGIN".equals(action)) {
                String userName = intent.getStringExtra("userName");
                String passWord = intent.getStringExtra("passWord");
                Serializable payload = intent.getSerializableExtra("payload");
                handleActionLogin(userName, passWord, payload);
            } else if ("LOGOUT".equals(action)) {
                handleActionLogout();
            }
        }
    }

    /**
     * Posts the user name and password as form-encoded fields to the auth endpoint, then
     * broadcasts the result through the success or failure helpers.
     */
    private void handleActionLogin(String userName, String password, final Serializable payload) {
        LearningHttpClient learningHttpClient = LearningHttpClient.getLearningHttpClient();
        BasicNameValuePair userNameValuePair = new BasicNameValuePair("userName", userName);
        BasicNameValuePair passValuePair = new BasicNameValuePair("passWord", password);
        AsyncHttpResponseHandler loginHttpResponseHandler = new AsyncHttpResponseHandler() {
            // Whatever the caller asks, pool-thread mode is forced on, so callbacks run on the
            // request thread instead of being posted through a Looper tied to the worker thread.
            @Override
            public void setUsePoolThread(boolean usePoolThread) {
                super.setUsePoolThread(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                broadCastSuccessResp(statusCode, responseBody, payload);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws RuntimeException {
                broadCastFailureResp(statusCode, responseBody);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };

        try {
            learningHttpClient.post(this, "/learning/api/auth", new NameValuePair[]{userNameValuePair, passValuePair}, null, "application/x-www-form-urlencoded", loginHttpResponseHandler);
        } catch (Exception e) {
            broadCastFailureResp(500, e.getMessage().getBytes());
        }
    }

    /**
     * A reply counts as success only if its body is JSON with a "token" string. For example,
     * {"token":"abc"} gives hasError false and token "abc", while a null or empty body, or one
     * without "token", gives hasError true and the parsing-error text. testURL is added only when
     * the server sends it.
     */
    private void broadCastSuccessResp(int statusCode, byte[] responseBody, Serializable payload) {
        boolean isParsingError = false;
        String token = null;
        String testUrl = null;

        try {
            JSONObject jObject = new JSONObject(new String(responseBody != null ? responseBody : new byte[0]));
            token = jObject.getString("token");
            if (jObject.has("testURL")) {
                testUrl = jObject.getString("testURL");
            }
        } catch (JSONException e) {
            isParsingError = true;
            e.printStackTrace();
        }
        Intent loginIntent = new Intent();
        loginIntent.setAction("LOGIN");
        if (isParsingError) {
            loginIntent.putExtra("hasError", true);
            loginIntent.putExtra("errMsg", getString(R.string.error_parsing_response));
        } else {
            loginIntent.putExtra("hasError", false);
            loginIntent.putExtra("token", token);
            if (testUrl != null) {
                loginIntent.putExtra("testURL", testUrl);
            }
            loginIntent.putExtra("payload", payload);
        }
        LearningUtil.sendBroadcast(getApplicationContext(), loginIntent);
    }

    /**
     * Every failure broadcast has hasError true and the HTTP status as respCode. errMsg comes from
     * the body's "errMsg" field when the body is JSON, and otherwise falls back to the
     * parsing-error string.
     */
    private void broadCastFailureResp(int statusCode, byte[] responseBody) {

        String errorMsg = getString(R.string.error_parsing_response);
        try {
            JSONObject jsonObject = new JSONObject(new String(responseBody != null ? responseBody : new byte[0]));
            errorMsg = jsonObject.getString("errMsg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent loginIntent = new Intent();
        loginIntent.setAction("LOGIN");
        loginIntent.putExtra("respCode", statusCode);
        loginIntent.putExtra("hasError", true);
        loginIntent.putExtra("errMsg", errorMsg);
        LearningUtil.sendBroadcast(getApplicationContext(), loginIntent);
    }

    /**
     * Sends the logout request. Both outcomes are broadcast as LOGOUT, with hasError false on
     * success and true on failure or when the request cannot be sent.
     */
    private void handleActionLogout() {
        AsyncHttpResponseHandler logoutHttpResponseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void setUsePoolThread(boolean usePoolThread) {
                super.setUsePoolThread(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                broadCastSuccessLogoutResp(statusCode, responseBody, false);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws RuntimeException {
                broadCastSuccessLogoutResp(statusCode, responseBody, true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        };
        try {
            callLogout(this, logoutHttpResponseHandler);
        } catch (Exception e) {
            broadCastSuccessLogoutResp(500, e.getMessage().getBytes(), true);
        }
    }

    /**
     * A null body goes out as an empty string, so receivers always find a String under "resp".
     */
    private void broadCastSuccessLogoutResp(int statusCode, byte[] resp, boolean hasError) {
        Intent logoutIntent = new Intent();
        logoutIntent.setAction("LOGOUT");
        logoutIntent.putExtra("resp", resp != null ? new String(resp) : "");
        logoutIntent.putExtra("respCode", statusCode);
        logoutIntent.putExtra("hasError", hasError);
        LearningUtil.sendBroadcast(getApplicationContext(), logoutIntent);
    }


    /**
     * Reads the saved session token from the user preferences and sends it as an Authorization
     * pair to the logout endpoint. The handler the caller passes in decides how the result is
     * used.
     */
    public static void callLogout(Context context, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        LearningHttpClient learningHttpClient = LearningHttpClient.getLearningHttpClient();
        SharedPreferences mSettings = context.getSharedPreferences("com.learning.calsara.UserPrefrences", Context.MODE_PRIVATE);
        String token = LearningUtil.getPreference(mSettings, "token");
        BasicNameValuePair basicNameValuePair = new BasicNameValuePair("Authorization", token);
        learningHttpClient.post(context, "/learning/api/logout", null, new NameValuePair[]{basicNameValuePair}, null, asyncHttpResponseHandler);
    }
}
