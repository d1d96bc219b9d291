/*
 * Wraps a loopj AsyncHttpClient with a fixed base url and shared setup, and exposes one shared
 * instance per server area through static getters. Each public request method first checks
 * connectivity and, when offline, reports a failure straight to the handler without sending
 * anything. Otherwise it prepends the base url, turns name-value pairs into headers and
 * parameters, stores the device id on the client in most cases, and hands the request to the
 * library, which calls the handler later. Byte-body and parameter-entity variants route through
 * one synchronized send method that picks PUT or POST.
 */
package com.calsara.learning.http;

import android.content.Context;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calsara.learning.util.Config;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LearningHttpClient {

    /**
     * Passed to setMaxRetriesAndTimeout: up to 3 retries, sleeping RETRY_SLEEP_TIME milliseconds
     * (1000, one second) between attempts.
     */
    private static final int NO_RETRIES = 3;
    private static final int RETRY_SLEEP_TIME = 1000;

    /** Clients with different base url* */
    private static LearningHttpClient anyClient = new LearningHttpClient();

    /**
     * Every client here is built when the class first loads, so Config must already answer
     * learning.server.url at that point; each has its own AsyncHttpClient, client-wide headers and
     * lock. anyClient has an empty base, so callers pass an absolute url as its suffix.
     */
    private static LearningHttpClient learningHttpClient = new LearningHttpClient(Config.getProperty("learning.server.url"));
    private static LearningHttpClient rewardsHttpClient = new LearningHttpClient(Config.getProperty("learning.server.url") + "/gamification");
    private static LearningHttpClient feedbackHttpClient = new LearningHttpClient(Config.getProperty("learning.server.url") + "/feedback");
    private static LearningHttpClient assessmentHttpClient = new LearningHttpClient(Config.getProperty("learning.server.url") + "/assessment");
    private static LearningHttpClient videosHttpClient = new LearningHttpClient(Config.getProperty("learning.server.url") + "/video");
    private static LearningHttpClient activitiesHttpClient = new LearningHttpClient(Config.getProperty("learning.server.url") + "/activity");
    private static LearningHttpClient notificationHttpClient = new LearningHttpClient(Config.getProperty("learning.server.url") + "/notification");
    /**
     * Prefix joined to each request's urlSuffix; empty for anyClient.
     */
    private String baseUrl;
    /**
     * The app sends requests from the main thread and from pool threads (callbacks that send the next request):
     * the methods that hand a request to it are synchronized, as AsyncHttpClient's per-context request list is
     * not safe for two threads at once.
     */
    AsyncHttpClient httpClient;

    /**
     * initHttpClient must run first because every later line configures httpClient. One config
     * value serves as both connect and response timeout, and the User-Agent and app id headers set
     * here are client-wide, sent on every request this instance makes.
     */
    protected LearningHttpClient(String baseUrl){
        this.baseUrl = baseUrl;
        initHttpClient();
        httpClient.setConnectTimeout(Config.getInt("learning.server_connection_time_out"));
        httpClient.setResponseTimeout(Config.getInt("learning.server_connection_time_out"));
        httpClient.addHeader("User-Agent", "Mobile-" + System.getProperty("http.agent"));
        httpClient.setMaxRetriesAndTimeout(NO_RETRIES, RETRY_SLEEP_TIME);
        // NO_WRAP keeps the encoded value on one line with no trailing newline, as a header value
        // needs.
        String appID = new String(Base64.encode("Learning".getBytes(), Base64.NO_WRAP));
        httpClient.addHeader("X-MYPAL-APP", appID);
    }

    /**
     * Same timeouts and retries as the other constructor, but no User-Agent or app id header and
     * an empty base url.
     */
    protected LearningHttpClient(){
        this.baseUrl = "";
        initHttpClient();
        httpClient.setConnectTimeout(Config.getInt("learning.server_connection_time_out"));
        httpClient.setResponseTimeout(Config.getInt("learning.server_connection_time_out"));
        httpClient.setMaxRetriesAndTimeout(NO_RETRIES, RETRY_SLEEP_TIME);
    }

    public static LearningHttpClient getLearningHttpClient(){
        return learningHttpClient;
    }

    public static LearningHttpClient getAssessmentHttpClient(){
        return assessmentHttpClient;
    }


    public static LearningHttpClient getNotificationHttpClient(){
        return notificationHttpClient;
    }

    public static LearningHttpClient getRewardsHttpClient(){
        return rewardsHttpClient;
    }

    public static LearningHttpClient getFeedbackHttpClient(){
        return feedbackHttpClient;
    }

    public static LearningHttpClient getVideosHttpClient(){
        return videosHttpClient;
    }
    public static LearningHttpClient getActivitiesHttpClient(){
        return activitiesHttpClient;
    }

    public static LearningHttpClient getAnyClient(){
        return anyClient;
    }

    /**
     * Form-parameter POST. A null params or headerParam array is passed on as null, meaning no
     * body parameters or no per-request headers. The device id is stored on the client with
     * addHeader, so it also goes out with later requests from this instance.
     */
    public synchronized void post(Context context, String urlSuffix, NameValuePair[] params, NameValuePair[] headerParam, String contentType,
                     com.loopj.android.http.AsyncHttpResponseHandler responseHandler){

        // Offline: the handler's onFailure runs synchronously on this thread and nothing is sent.
        if(LearningUtil.isNotConnectedToInternet(context)){
            sendNoConnectionError(responseHandler);
        } else{
            String url = getFullUrl(urlSuffix);
            RequestParams requestParams = getRequestParams(params);
            Header[] headers = getHeaders(headerParam);

            httpClient.addHeader("X-DEVICE-ID", LearningUtil.getDeviceUID(context));
            httpClient.post(context, url, headers, requestParams, contentType, responseHandler);
        }
    }

    /**
     * Multipart upload of the given files under the form field "files"; name is handed to
     * RequestParams as the files' content type, with no custom file name. This method does not set
     * X-DEVICE-ID itself, so whatever value an earlier call on this instance stored, if any, is
     * sent.
     */
    public synchronized void post(Context context, String urlSuffix, NameValuePair[] headerParam, String contentType,
                       com.loopj.android.http.AsyncHttpResponseHandler responseHandler, File[] imageFile, String name) throws FileNotFoundException {

        if(LearningUtil.isNotConnectedToInternet(context)){
            sendNoConnectionError(responseHandler);
        } else{
            String url = getFullUrl(urlSuffix);
            RequestParams requestParams = new RequestParams();
            // Keeps the multipart Content-Type even when the caller passes a different
            // contentType.
            requestParams.setForceMultipartEntityContentType(true);
            requestParams.put("files",imageFile , name, null);
            Header[] headers = getHeaders(headerParam);

            httpClient.post(context, url, headers, requestParams, contentType, responseHandler);
        }
    }

    /**
     * PUT with form parameters encoded into an entity; getEntity takes the handler so the library
     * can report upload progress to it. Not synchronized itself: locking happens inside send.
     */
    public void put(Context context, String urlSuffix, NameValuePair[] params, NameValuePair[] headerParam, String contentType,
                    com.loopj.android.http.AsyncHttpResponseHandler responseHandler){

        if(LearningUtil.isNotConnectedToInternet(context)){
            sendNoConnectionError(responseHandler);
        } else{
            RequestParams requestParams;
            try {
                requestParams = getRequestParams(params);
                if(requestParams!=null) {
                    send(context, urlSuffix, headerParam, contentType, responseHandler, requestParams.getEntity(responseHandler), HttpMethod.PUT);
                } else{
                    send(context, urlSuffix, headerParam, contentType, responseHandler,null, HttpMethod.PUT);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Entity building failed before any request: reported with status 0, no headers or
                // body, and the IOException, through the handler's message path rather than a
                // direct onFailure call.
                responseHandler.sendFailureMessage(0,null, null, e);
            }
        }
    }

    /**
     * POST of raw bytes; a null body sends the request with no entity.
     */
    public void post(Context context, String urlSuffix, NameValuePair[] headerParam, String contentType,
                     com.loopj.android.http.AsyncHttpResponseHandler responseHandler, byte[] body){
        if(LearningUtil.isNotConnectedToInternet(context)){
            sendNoConnectionError(responseHandler);
        } else{
            HttpEntity entity = null;
            if(body!=null) {
                entity = new ByteArrayEntity(body);
            }
            send(context, urlSuffix, headerParam, contentType, responseHandler, entity, HttpMethod.POST);
        }
    }

    /**
     * DELETE whose params the library appends to the url as a query string.
     */
    public synchronized void delete(Context context, String urlSuffix, NameValuePair[] params, NameValuePair[] headerParam,
                     com.loopj.android.http.AsyncHttpResponseHandler responseHandler){
        if(LearningUtil.isNotConnectedToInternet(context)){
            sendNoConnectionError(responseHandler);
        } else{
            String url = getFullUrl(urlSuffix);
            Header[] headers = getHeaders(headerParam);
            RequestParams requestParams = getRequestParams(params);

            httpClient.addHeader("X-DEVICE-ID", LearningUtil.getDeviceUID(context));
            httpClient.delete(context, url, headers, requestParams, responseHandler);
        }
    }


    /**
     * PUT counterpart of the byte-body post.
     */
    public void put(Context context, String urlSuffix, NameValuePair[] headerParam, String contentType,
                     com.loopj.android.http.AsyncHttpResponseHandler responseHandler, byte[] body){
        if(LearningUtil.isNotConnectedToInternet(context)){
            sendNoConnectionError(responseHandler);
        } else{
            HttpEntity entity = null;
            if(body!=null) {
                entity = new ByteArrayEntity(body);
            }
            send(context, urlSuffix, headerParam, contentType, responseHandler, entity, HttpMethod.PUT);
        }
    }

    /**
     * GET; params become the query string, and null means none.
     */
    public synchronized void get(Context context, String urlSuffix, NameValuePair[] params, NameValuePair[] headerParam,
                    com.loopj.android.http.AsyncHttpResponseHandler responseHandler){
        if(LearningUtil.isNotConnectedToInternet(context)){
            sendNoConnectionError(responseHandler);
        } else{
            String url = getFullUrl(urlSuffix);
            Header[] headers = getHeaders(headerParam);
            RequestParams requestParams = getRequestParams(params);

            httpClient.addHeader("X-DEVICE-ID", LearningUtil.getDeviceUID(context));

            httpClient.get(context, url, headers, requestParams, responseHandler);
        }
    }

    /**
     * Status -1 marks the offline case, apart from any real HTTP code; the body is error JSON from
     * LearningUtil, so handlers can parse it like a server error.
     */
    private void sendNoConnectionError(AsyncHttpResponseHandler handler) {
        handler.onFailure(-1,null, LearningUtil.getErrorJson("You are not connected to internet").getBytes(), null);
    }

    /**
     * Shared path for entity-based PUT and POST; any other HttpMethod falls through the switch,
     * sending nothing and calling no handler.
     */
    private synchronized void send(Context context, String urlSuffix, NameValuePair[] headerParam, String contentType, AsyncHttpResponseHandler responseHandler, HttpEntity entity, HttpMethod method) {
        String url = getFullUrl(urlSuffix);

        Header[] headers = getHeaders(headerParam);

        httpClient.addHeader("X-DEVICE-ID", LearningUtil.getDeviceUID(context));

        switch (method){
            case PUT:
                httpClient.put(context, url, headers, entity, contentType, responseHandler);
                break;
            case POST:
                httpClient.post(context, url, headers, entity, contentType, responseHandler);
                break;
        }
    }

    private synchronized void put(Context context, String urlSuffix, NameValuePair[] headerParam, String contentType,
                     com.loopj.android.http.AsyncHttpResponseHandler responseHandler, HttpEntity entity) {
        String url = getFullUrl(urlSuffix);

        Header[] headers = getHeaders(headerParam);

        httpClient.put(context, url, headers, entity, contentType, responseHandler);
    }

    /**
     * Copies each pair into a BasicHeader, keeping order and length; a null array gives null,
     * meaning no extra headers, and a null element would throw. For example, one pair
     * ("Authorization", t) yields a one-element Header array.
     */
    @Nullable
    private Header[] getHeaders(NameValuePair[] headerParam) {
        Header[] headers = null;
        if(headerParam!=null){
            headers = new Header[headerParam.length];
            for (int i = 0; i < headerParam.length; i++) {
                NameValuePair nameValuePair = headerParam[i] ;
                Header header = new BasicHeader(nameValuePair.getName(), nameValuePair.getValue());
                headers[i] = header;
            }
        }
        return headers;
    }

    /**
     * Null in gives null out, so callers can tell "no params" from an empty set; put relies on
     * this to choose a null entity.
     */
    @Nullable
    private RequestParams getRequestParams(NameValuePair[] params){
        RequestParams requestParams = null;
        if(params!=null) {
            requestParams = new RequestParams();
            for (int i = 0; i < params.length; i++) {
                NameValuePair nameValuePair = params[i];
                requestParams.add(nameValuePair.getName(), nameValuePair.getValue());
            }
        }
        return requestParams;
    }

    /**
     * Plain concatenation with no separator added, so the suffix must bring its own slash: the
     * feedback client with suffix "/list" requests learning.server.url + "/feedback/list".
     */
    private String getFullUrl(String urlSuffix){
        return baseUrl + urlSuffix;
    }

    /**
     * Called from both constructors before any configuration, so an override must only assign
     * httpClient and must not read subclass fields, which are not yet set.
     */
    protected void initHttpClient(){
        httpClient = new AsyncHttpClient();
    }
}
