/*
 * Builds and sends one GET request through a fluent chain: the setters record the context, URL,
 * headers, query parameters, client and callbacks, and call() sends it. call() broadcasts a mask
 * action before the request. The response handler broadcasts the unmask action on both success and
 * failure, then passes the result to whichever callback was set. with() must come before
 * withAuthHeader(), since the token is read from the stored context.
 */
package com.calsara.learning.util;

import android.content.Context;

import com.calsara.learning.http.AbsAsyncHttpResponseHandler;
import com.calsara.learning.http.LearningHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class Get {
    private Context context;
    private String url;
    /**
     * Created on first use; entries are appended, so adding the same key twice sends it twice.
     */
    private List<NameValuePair> headers;
    /**
     * Query parameters, also created on first use and appended in call order.
     */
    private List<NameValuePair> requestParams;
    private SuccessCallback successCallback;
    private FailureCallback failureCallback;

    /**
     * Optional; call() falls back to LearningHttpClient.getLearningHttpClient() when it is unset.
     */
    private LearningHttpClient httpClient;

    public Get with(Context context) {
        this.context = context;
        return this;
    }

    public Get url(String url){
        this.url = url;
        return this;
    }

    /**
     * Reads the token through the context given to with(), so with() must be called first; the
     * token becomes the Authorization header value as returned.
     */
    public Get withAuthHeader(){
        if(this.headers == null) {
            this.headers = new ArrayList<>();
        }
        String authToken = LearningUtil.getToken(context);
        BasicNameValuePair basicNameValuePair = new BasicNameValuePair("Authorization", authToken);
        this.headers.add(basicNameValuePair);
        return this;
    }

    public Get withHttpClient(LearningHttpClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    public Get addHeader(String key, String value) {
        if(this.headers == null) {
            this.headers = new ArrayList<>();
        }
        BasicNameValuePair basicNameValuePair = new BasicNameValuePair(key, value);
        this.headers.add(basicNameValuePair);
        return this;
    }

    public Get addRequestParams(String key, String value) {
        if(this.requestParams == null) {
            this.requestParams = new ArrayList<>();
        }
        BasicNameValuePair basicNameValuePair = new BasicNameValuePair(key, value);
        this.requestParams.add(basicNameValuePair);
        return this;
    }

    /**
     * Both callbacks are optional; the handler checks each for null before calling it.
     */
    public Get onSuccess(SuccessCallback successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    public Get onFailure(FailureCallback failureCallback){
        this.failureCallback = failureCallback;
        return this;
    }

    /**
     * The mask broadcast goes out before the request starts, and its unmask comes from the
     * response handler.
     */
    public void call(){
        LearningUtil.broadCastMaskAction(context);
        // Lists become arrays only when something was added; otherwise null is passed for headers
        // or params.
        NameValuePair[] headersArray = null;
        if(headers != null) {
            headersArray = headers.toArray(new NameValuePair[headers.size()]);
        }
        NameValuePair[] paramsArray = null;
        if(requestParams != null) {
            paramsArray = requestParams.toArray(new NameValuePair[requestParams.size()]);
        }
        GetHttpResponseHandler getHttpResponseHandler = new GetHttpResponseHandler();
        LearningHttpClient learningHttpClient = httpClient != null ? httpClient : LearningHttpClient.getLearningHttpClient();
        learningHttpClient.get(context, url, paramsArray, headersArray, getHttpResponseHandler);
    }

    /**
     * Unmask is broadcast before the callback on both paths, so the mask is lifted even when no
     * callback was set.
     */
    class GetHttpResponseHandler extends AbsAsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            LearningUtil.broadCastUnMaskAction(context);
            if(successCallback != null) {
                successCallback.onSuccess(statusCode, headers, responseBody);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) throws RuntimeException {
            LearningUtil.broadCastUnMaskAction(context);
            if(failureCallback != null) {
                failureCallback.onFailure(statusCode, headers, responseBody, error);
            }
        }
    }

    public interface SuccessCallback {
        void onSuccess(int statusCode, Header[] headers, byte[] responseBody);
    }

    public interface FailureCallback {
        void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
    }
}
