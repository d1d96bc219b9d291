/*
 * Issues the event-related requests of the learning app against the assessment HTTP client. Each
 * method builds a path under /events/{eventId} (or /usercasestudies/{id}) and hands it to one of
 * three mechanisms. Simple reads and writes use the get, post and delete helpers inherited from
 * BaseClient. A few reads use the fluent Get builder with its auth header. Calls that need custom
 * headers or a JSON body call LearningHttpClient directly, add an Authorization header from
 * LearningUtil.getToken(context) and wrap the caller's callback in an HttpClientResponseHandler.
 * Every method is void, so results reach the caller only through the supplied callback or handler.
 */
package com.calsara.learning.client;

import android.app.Activity;
import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.UserCaseStudyModel;
import com.calsara.learning.model.UserEventQuestionModel;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveClient extends BaseClient {

    public LiveClient(Context context) {
        super(context);
    }

    /**
     * For eventId "42" the path is "/events/42"; the id is concatenated without URL encoding, so
     * it must already be a valid path segment.
     */
    public void getEvent(String eventId, ResponseCallback callback) {
        String path = "/events/" + eventId;
        get(LearningHttpClient.getAssessmentHttpClient(), path, callback);
    }

    /**
     * Builder variant of the same request that also registers LearningUtil's failure callback;
     * that callback takes an Activity, so context must be an Activity or the cast throws
     * ClassCastException when this method runs.
     */
    public void getEvent(String eventId, Get.SuccessCallback callback) {
        String path = "/events/" + eventId;
        new Get()
            .with(context)
            .url(path)
            .withAuthHeader()
            .withHttpClient(LearningHttpClient.getAssessmentHttpClient())
            .onSuccess(callback)
            .onFailure(LearningUtil.failureCallback((Activity)context))
            .call();
    }

    /**
     * Passes null for every argument between the path and the callback, so the event id in the
     * path is the only input sent.
     */
    public void markAttendance(String eventId, ResponseCallback callback) {
        String path = "/events/" + eventId + "/attendance";
        post(LearningHttpClient.getAssessmentHttpClient(), path, null, null, null, callback);
    }

    /**
     * testId is an Integer, so a null id is concatenated as the text "null", giving
     * "/events/42/tests/null".
     */
    public void getTest(String eventId, Integer testId, ResponseCallback callback) {
        String path = "/events/" + eventId + "/tests/" + testId;
        get(LearningHttpClient.getAssessmentHttpClient(), path, callback);
    }

    /**
     * Here the caller supplies the whole path, and the params map goes to the inherited get
     * overload that accepts it.
     */
    public void getEvents(String path, Map<String, String> params, ResponseCallback callback) {
        get(LearningHttpClient.getAssessmentHttpClient(), path, params, callback);
    }

    public void getEvents(String path, ResponseCallback callback) {
        get(LearningHttpClient.getAssessmentHttpClient(), path, callback);
    }

    /**
     * Same builder chain as getEvent but with no onFailure step, so only a success reaches the
     * callback and context need not be an Activity.
     */
    public void getEventsCount(String path, Get.SuccessCallback callback) {
        new Get()
            .with(context)
            .withAuthHeader()
            .withHttpClient(LearningHttpClient.getAssessmentHttpClient())
            .url(path)
            .onSuccess(callback)
            .call();
    }

    public void getClassroomEventTests(String eventId, ResponseCallback callback) {
        String path = "/events/" + eventId + "/tests";
        get(LearningHttpClient.getAssessmentHttpClient(), path, callback);
    }

    /**
     * Calls the assessment client directly instead of the inherited get so it can send both an
     * Authorization header carrying the token as-is and an explicit JSON Content-Type; the null
     * argument is the request parameters, and the BaseCallback is wrapped in an
     * HttpClientResponseHandler.
     */
    public void joinLiveClass(String eventId, BaseCallback callback) {
        String path = "/events/" + eventId + "/joinURL";
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, callback);
        String token = LearningUtil.getToken(context);
        LearningHttpClient client = LearningHttpClient.getAssessmentHttpClient();
        List<NameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Authorization", token));
        headers.add(new BasicNameValuePair("Content-Type", ContentType.APPLICATION_JSON.getMimeType()));
        client.get(context, path, null, headers.toArray(new NameValuePair[headers.size()]), responseHandler);
    }

    /**
     * This method and getLiveEventCaseStudies take a loopj AsyncHttpResponseHandler instead of a
     * ResponseCallback, which selects a different overload of the inherited get.
     */
    public void getUserEventQuestions(String eventId, AsyncHttpResponseHandler responseHandler) {
        String path = "/events/" + eventId + "/usereventquestions";
        get(LearningHttpClient.getAssessmentHttpClient(), path, responseHandler);
    }

    public void getLiveEventCaseStudies(String eventId, AsyncHttpResponseHandler responseHandler) {
        String path = "/events/" + eventId + "/casestudies";
        get(LearningHttpClient.getAssessmentHttpClient(), path, responseHandler);
    }

    /**
     * The event id is read from the model's nested event question, so getEventQuestion() must be
     * non-null or a NullPointerException is thrown before any request is made.
     */
    public void submitUserEventQuestion(UserEventQuestionModel userEventQuestionModel, ResponseCallback callback) {
        String path = "/events/" + userEventQuestionModel.getEventQuestion().getEventId() + "/usereventquestions";
        LearningHttpClient client = LearningHttpClient.getAssessmentHttpClient();
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        String json = JsonUtils.toJson(userEventQuestionModel, UserEventQuestionModel.class);
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, callback);
        // The whole model goes as the body; json.getBytes() encodes with the platform default
        // charset while the content type argument declares it JSON.
        client.post(context, path, new NameValuePair[] {header}, ContentType.APPLICATION_JSON.getMimeType(), responseHandler, json.getBytes());
    }

    public void getEventQuestion(String eventId, int questionId, ResponseCallback callback) {
        String path = "/events/" + eventId + "/questions/" + questionId;
        get(LearningHttpClient.getAssessmentHttpClient(), path, callback);
    }

    /**
     * The trailing slash is part of the path, giving "/events/42/doubts/"; removeEventDoubts
     * appends objectId to the same prefix, e.g. "/events/42/doubts/7".
     */
    public void getEventDoubts(String eventId, ResponseCallback callback) {
        String path = "/events/" + eventId + "/doubts/";
        get(LearningHttpClient.getAssessmentHttpClient(), path, callback);
    }

    public void removeEventDoubts(String eventId, String objectId, ResponseCallback callback) {
        String path = "/events/" + eventId + "/doubts/" + objectId;
        delete(LearningHttpClient.getAssessmentHttpClient(), path, callback);
    }

    public void addEventDoubts(String eventId, ResponseCallback callback) {
        String path = "/events/" + eventId + "/doubts/";
        // Posts to the same collection path as getEventDoubts with a JSON content type, but both
        // data arguments are null, so the event id is the only input.
        post(LearningHttpClient.getAssessmentHttpClient(), path, null, null, ContentType.APPLICATION_JSON.getMimeType(), callback);
    }

    /**
     * Success-only builder read like getEventsCount; note the trailing slash, e.g.
     * "/events/42/status/".
     */
    public void getEventsStatus(String eventId, Get.SuccessCallback callback) {
        String path = "/events/" + eventId + "/status/";
        new Get()
            .with(context)
            .withAuthHeader()
            .withHttpClient(LearningHttpClient.getAssessmentHttpClient())
            .url(path)
            .onSuccess(callback)
            .call();
    }

    public void uploadNotes(String eventId, File[] files, ResponseCallback callback)
    throws FileNotFoundException {
        // The files are posted to "/events/{eventId}/userassignments" with the token header and a
        // fixed "application/pdf" type; the declared FileNotFoundException passes through to the
        // caller.
        LearningHttpClient client = LearningHttpClient.getAssessmentHttpClient();
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, callback);
        client.post(
            context,
            "/events/" + eventId + "/userassignments",
            new NameValuePair[]{header},
            null,
            responseHandler,
            files,
            "application/pdf");
    }

    /**
     * The caller supplies the full path; like joinLiveClass, the request carries the token and an
     * explicit JSON Content-Type header with null parameters.
     */
    public void deleteNotes(String path, ResponseCallback callback) {
        LearningHttpClient client = LearningHttpClient.getAssessmentHttpClient();
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, callback);
        String token = LearningUtil.getToken(context);
        List<NameValuePair> headers = new ArrayList<>();
        headers.add(new BasicNameValuePair("Authorization", token));
        headers.add(new BasicNameValuePair("Content-Type", ContentType.APPLICATION_JSON.getMimeType()));
        client.delete(context, path, null, headers.toArray(new NameValuePair[headers.size()]), responseHandler);
    }

    public void getEventCaseStudy(String eventId, int caseStudyId, ResponseCallback callback) {
        String path = "/events/" + eventId + "/casestudies/" + caseStudyId;
        get(LearningHttpClient.getAssessmentHttpClient(), path, callback);
    }

    /**
     * Submit and save send the same serialized model with the same token header to the same
     * "/usercasestudies/{id}" path and differ only in method: POST here, PUT in
     * saveUserCaseStudyAnswer.
     */
    public void submitUserCaseStudyAnswer(UserCaseStudyModel userCaseStudyModel, ResponseCallback callback) {
        String path = "/usercasestudies/" + userCaseStudyModel.getId();
        LearningHttpClient client = LearningHttpClient.getAssessmentHttpClient();
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        String json = JsonUtils.toJson(userCaseStudyModel, UserCaseStudyModel.class);
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, callback);
        client.post(context, path, new NameValuePair[] {header}, ContentType.APPLICATION_JSON.getMimeType(), responseHandler, json.getBytes());
    }

    /**
     * PUT counterpart of submitUserCaseStudyAnswer; when the model, path or headers change, both
     * methods have to change together.
     */
    public void saveUserCaseStudyAnswer(UserCaseStudyModel userCaseStudyModel, ResponseCallback callback) {
        String path = "/usercasestudies/" + userCaseStudyModel.getId();
        LearningHttpClient client = LearningHttpClient.getAssessmentHttpClient();
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        String json = JsonUtils.toJson(userCaseStudyModel, UserCaseStudyModel.class);
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, callback);
        client.put(context, path, new NameValuePair[] {header}, ContentType.APPLICATION_JSON.getMimeType(), responseHandler, json.getBytes());
    }
}
