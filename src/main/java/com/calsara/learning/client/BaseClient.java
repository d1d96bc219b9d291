/*
 * Shared request helpers for the API clients. Each overload takes a path, optional headers,
 * parameters or body and a callback, and hands them to a LearningHttpClient together with the
 * stored context. Most helpers read the token from LearningUtil at call time and add it as an
 * Authorization header. The String-params get, the two client-less posts, and the post taking a
 * client, header list, ResponseCallback and byte body add none. Overloads taking a
 * ResponseCallback wrap it in an HttpClientResponseHandler, while those taking a handler pass it
 * straight through; overloads without a client argument use the learning client.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.http.AbsAsyncHttpResponseHandler;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseClient {
    /**
     * Used by every request for the token lookup and as the request context; subclasses read it
     * too.
     */
    protected Context context;

    /**
     * Package-private, so only clients in this package can extend it.
     */
    BaseClient(Context context) {
        this.context = context;
    }

    public void get(String apiPath, ResponseCallback responseCallback) {
        get(LearningHttpClient.getLearningHttpClient(), apiPath, responseCallback);
    }

    /**
     * Sends Authorization plus a JSON Content-Type header even though a GET has no body, and no
     * query parameters.
     */
    public void get(LearningHttpClient httpClient, String apiPath, ResponseCallback responseCallback) {
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        String token = LearningUtil.getToken(context);
        BasicNameValuePair tokenHeader = new BasicNameValuePair("Authorization", token);
        BasicNameValuePair contentTypeHeader = new BasicNameValuePair("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        httpClient.get(context, apiPath, null, new NameValuePair[]{tokenHeader, contentTypeHeader}, httpClientResponseHandler);
    }

    /**
     * params must not be null, since its size is read first; each entry becomes one query pair in
     * the map's key order, so {"page": "2"} becomes page=2.
     */
    public void get(LearningHttpClient learningHttpClient, String apiPath, Map<String, String> params, ResponseCallback responseCallback) {
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        String token = LearningUtil.getToken(context);
        BasicNameValuePair tokenHeader = new BasicNameValuePair("Authorization", token);
        BasicNameValuePair contentTypeHeader = new BasicNameValuePair("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        NameValuePair[] paramsdata = new NameValuePair[params.size()];
        int index = 0;
        for(String keys : params.keySet()){
            String val =  params.get(keys);
            paramsdata[index] = new BasicNameValuePair(keys, val);
            index ++;
        }
        learningHttpClient.get(context, apiPath, paramsdata, new NameValuePair[]{tokenHeader, contentTypeHeader}, httpClientResponseHandler);
    }

    /**
     * Same headers as the ResponseCallback variant, but the handler is passed through untouched.
     */
    public void get(LearningHttpClient learningHttpClient, String apiPath, AsyncHttpResponseHandler httpClientResponseHandler) {
        String token = LearningUtil.getToken(context);
        BasicNameValuePair tokenHeader = new BasicNameValuePair("Authorization", token);
        BasicNameValuePair contentTypeHeader = new BasicNameValuePair("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        learningHttpClient.get(context, apiPath, null, new NameValuePair[]{tokenHeader, contentTypeHeader}, httpClientResponseHandler);
    }

    /**
     * Appends Authorization to the caller's headers list in place, so a fixed-size list such as
     * Arrays.asList would fail; null gets a fresh list. Always uses the learning client.
     */
    public void put(String apiPath, List<NameValuePair> headers, String contentType, ResponseCallback responseCallback, byte[] jsonReq) {
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        String token = LearningUtil.getToken(context);
        if(headers == null){
            headers = new ArrayList<>(1);
        }
        headers.add(new BasicNameValuePair("Authorization", token));
        LearningHttpClient.getLearningHttpClient().put(context, apiPath, headers.toArray(new NameValuePair[0]), contentType, httpClientResponseHandler, jsonReq);
    }

    /**
     * Parameter-style PUT on the learning client; header handling is in the next overload.
     */
    public void put(String apiPath, List<NameValuePair> headers, NameValuePair[] params, String contentType, ResponseCallback responseCallback) {
        put(LearningHttpClient.getLearningHttpClient(), apiPath, headers, params, contentType, responseCallback);
    }

    /**
     * params are sent as request parameters, and the Authorization header is appended to headers
     * in place, as in the body PUT.
     */
    public void put(LearningHttpClient httpClient, String apiPath, List<NameValuePair> headers, NameValuePair[] params, String contentType, ResponseCallback responseCallback) {
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        String token = LearningUtil.getToken(context);
        if(headers == null){
            headers = new ArrayList<>(1);
        }
        headers.add(new BasicNameValuePair("Authorization", token));
        httpClient.put(context, apiPath, params, headers.toArray(new NameValuePair[0]), contentType, httpClientResponseHandler);
    }

    /**
     * No Authorization header is added here; a null params list is passed on as null.
     */
    public void post(String apiPath, List<NameValuePair> params, String contentType, ResponseCallback responseCallback, byte[] reqBody) {
        NameValuePair[] paramsArr = params != null ? params.toArray(new NameValuePair[0]) : null;
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        LearningHttpClient.getLearningHttpClient().post(context, apiPath, paramsArr, contentType, httpClientResponseHandler, reqBody);
    }

    /**
     * Body PUT against a caller-chosen client, such as the assessment one; appends Authorization
     * to the given list like the other puts.
     */
    public void put(LearningHttpClient client, String apiPath, List<NameValuePair> headers, String contentType, ResponseCallback responseCallback, byte[] req) {
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        String token = LearningUtil.getToken(context);
        if(headers == null){
            headers = new ArrayList<>(1);
        }
        headers.add(new BasicNameValuePair("Authorization", token));
        client.put(context, apiPath, headers.toArray(new NameValuePair[0]), contentType, httpClientResponseHandler, req);
    }

    /**
     * POST with parameters only, no body and no headers, so no token is sent; AuthClient.resendOtp
     * uses it.
     */
    public void post(String apiPath, List<NameValuePair> params, String contentType, ResponseCallback responseCallback) {
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        NameValuePair[] paramsArr = params != null ? params.toArray(new NameValuePair[0]) : null;
        LearningHttpClient.getLearningHttpClient().post(context, apiPath, paramsArr, null, contentType, httpClientResponseHandler);
    }

    /**
     * Wraps the callback and hands off to the handler overload below, which adds the token.
     */
    public void post(LearningHttpClient httpClient, String apiPath, List<NameValuePair> params, List<NameValuePair> headers, String contentType, ResponseCallback responseCallback) {
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        post(httpClient, apiPath, params, headers, contentType, httpClientResponseHandler);
    }

    /**
     * params and headers may each be null; only headers gets a fresh list, and Authorization is
     * appended to it in place.
     */
    public void post(LearningHttpClient httpClient, String apiPath, List<NameValuePair> params, List<NameValuePair> headers, String contentType, AbsAsyncHttpResponseHandler responseCallback) {
        NameValuePair[] paramsArr = params != null ? params.toArray(new NameValuePair[params.size()]) : null;
        if(headers == null){
            headers = new ArrayList<>(1);
        }
        headers.add(new BasicNameValuePair("Authorization", LearningUtil.getToken(context)));
       httpClient.post(context, apiPath, paramsArr, headers.toArray(new NameValuePair[0]), contentType, responseCallback);
    }

    /**
     * Body POST that appends Authorization to headers in place, so the list must be mutable.
     */
    public void post(LearningHttpClient learningHttpClient, String apiPath, List<NameValuePair> headers, String contentType, AbsAsyncHttpResponseHandler responseCallback, byte[] reqBody) {
        if(headers == null){
            headers = new ArrayList<>(1);
        }
        headers.add(new BasicNameValuePair("Authorization", LearningUtil.getToken(context)));
        learningHttpClient.post(context, apiPath, headers.toArray(new NameValuePair[0]), contentType, responseCallback, reqBody);
    }

    /**
     * Adds no Authorization header itself, so callers that need one must include it in headers;
     * null headers are passed on as null.
     */
    public void post(LearningHttpClient httpClient, String apiPath, List<NameValuePair> headers, String contentType, ResponseCallback responseCallback, byte[] reqBody) {
        NameValuePair[] headersArr = headers != null ? headers.toArray(new NameValuePair[0]) : null;
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        httpClient.post(context, apiPath, headersArr, contentType, httpClientResponseHandler, reqBody);
    }

    /**
     * Sends the GET with no query parameters and no headers, so no token goes out.
     */
    public void get(String apiPath, ResponseCallback responseCallback, String params) {
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        LearningHttpClient.getLearningHttpClient().get(context, apiPath, null, null, httpClientResponseHandler);
    }

    /**
     * DELETE with Authorization and JSON Content-Type headers and no parameters; the next overload
     * differs only in taking a ready handler.
     */
    public void delete(LearningHttpClient learningHttpClient, String apiPath, ResponseCallback responseCallback) {
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        String token = LearningUtil.getToken(context);
        BasicNameValuePair tokenHeader = new BasicNameValuePair("Authorization", token);
        BasicNameValuePair contentTypeHeader = new BasicNameValuePair("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        learningHttpClient.delete(context, apiPath, null, new NameValuePair[]{tokenHeader, contentTypeHeader}, httpClientResponseHandler);
    }

    public void delete(LearningHttpClient learningHttpClient, String apiPath, AbsAsyncHttpResponseHandler absAsyncHttpResponseHandler) {
        String token = LearningUtil.getToken(context);
        BasicNameValuePair tokenHeader = new BasicNameValuePair("Authorization", token);
        BasicNameValuePair contentTypeHeader = new BasicNameValuePair("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        learningHttpClient.delete(context, apiPath, null, new NameValuePair[]{tokenHeader, contentTypeHeader}, absAsyncHttpResponseHandler);
    }
}
