/*
 * Signs a user in by posting userName and passWord as form fields to /learning/api/auth, then
 * hands the returned token to an AsyncResponse. The anonymous handler calls processResponse or
 * processErrResponse, which write the token or error fields during the post call. doInBackground
 * then returns token. onPostExecute passes it to processFinish on the UI thread, and a cancelled
 * task calls onCancelled on the callback instead.
 */
package com.calsara.learning.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.http.LearningSyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, String> {
    private final String userName;
    private final String passWord;
    /**
     * Set to a message when the success body can't be parsed or the server answers with a failure.
     */
    private String error;
    /**
     * Stays null unless a success response parses and contains a token.
     */
    private String token;
    private Context context;
    private AsyncResponse asyncResponse;

    public LoginTask(Context context, String userName, String passWord, AsyncResponse asyncResponse) {
        super();
        this.context = context;
        this.userName = userName;
        this.passWord = passWord;
        this.asyncResponse = asyncResponse;
    }

    @Override
    protected String doInBackground(Void... params) {

        // The blocking client runs the handler below before post returns.
        LearningHttpClient learningHttpClient = LearningSyncHttpClient.getLearningSyncHttpClient();
        BasicNameValuePair userNamePair = new BasicNameValuePair("userName", userName);
        BasicNameValuePair passWordPair = new BasicNameValuePair("passWord", passWord);
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] response) {
                processResponse(response);
            }

            @Override
            public void onFailure(int status, Header[] arg1, byte[] response, Throwable t) throws RuntimeException {
                processErrResponse(status,response);
            }
        };
        // Credentials travel in the request body as form-urlencoded fields, not in headers.
        learningHttpClient.post(context, "/learning/api/auth", new NameValuePair[] {userNamePair, passWordPair},null, "application/x-www-form-urlencoded", responseHandler);
        // processFinish receives the token, or null if the sign-in failed; the reason is in error.
        return token;

    }

    @Override
    protected void onPostExecute(String result) {
        // result is null on any failure, so the callback must handle a null token.
        asyncResponse.processFinish(result);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute once the task has been cancelled, so
        // processFinish isn't called then.
        asyncResponse.onCancelled();
    }

    private void processResponse(byte[] response) {
        try {
            // Expects a JSON object with a string token field. For example, {"token":"abc"} sets
            // token to "abc". Invalid JSON or a missing key throws JSONException, which leaves
            // token null and records the error.
            token = new JSONObject(new String(response)).getString("token");
        } catch(JSONException e) {
            error = "Error parsing respone";
        }
    }

    private void processErrResponse(int status,byte[] response) {
        JSONObject jsonObject;
        try {
            // A null body becomes "", which JSONObject rejects, so it falls through to the
            // fallback message. A 401 with body {"msg":"bad"} gives error 401 - {"msg":"bad"}.
            jsonObject = new JSONObject(response == null ? "" : new String(response));
            error = status + " - " + jsonObject.toString();
        } catch(JSONException e) {
            // This fallback text carries no status code.
            error = "{\"error\":\"Error parsing respone\"}";
        }

    }
}
