/*
 * Wraps learning, assessment and notification REST endpoints for user subjects, titbits, solved
 * examples, previous papers, the profile picture, chapter markers, recommendations, divisions,
 * organization data and concept reminders. Simple reads go through the inherited get helpers.
 * Writes and reads with headers build an Authorization header from LearningUtil.getToken and call
 * a LearningHttpClient directly. In that path the caller's ResponseCallback is wrapped in an
 * HttpClientResponseHandler. Every method returns nothing: results reach the caller only through
 * the callback or handler it passes in, except getOrganization, which hands its result to a
 * DefaultCallback.
 */
package com.calsara.learning.client;

import android.content.Context;
import android.os.Bundle;

import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.http.AbsAsyncHttpResponseHandler;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.ConceptReminderModel;
import com.calsara.learning.model.MarkedChapterText;
import com.calsara.learning.model.SPRData;
import com.calsara.learning.model.User;
import com.calsara.learning.model.UserTitbits;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class UserContentClient extends BaseClient {

    public UserContentClient(Context context){
        super(context);
    }

    /**
     * Uses the inherited get that takes no client, while fetAllSubjects below targets the
     * assessment client explicitly.
     */
    public void fetUserSubjects(ResponseCallback responseCallback) {
        get("/learning/api/usercontent/studentsubjects", responseCallback);
    }

    public void fetAllSubjects(ResponseCallback responseCallback) {
        LearningHttpClient httpClient = LearningHttpClient.getAssessmentHttpClient();
        get(httpClient, "/subjects", responseCallback);
    }

    /**
     * The id is appended to the query string as given, e.g. chapterId 12 gives
     * /learning/api/content/usertitbits?chapterId=12.
     */
    public void getChapterTitbits(ResponseCallback responseCallback,int chapterId){
        String path = "/learning/api/content/usertitbits"+"?chapterId="+chapterId;
        get(path, responseCallback);
    }

    /**
     * Serializes the titbits to JSON and POSTs them with the Authorization header. The wrapped
     * callback receives the server response.
     */
    public void insUserTitbits(ResponseCallback responseCallback,UserTitbits userTitbits){
        String payload = JsonUtils.toJson(userTitbits, UserTitbits.class);
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler responseHandler  = new HttpClientResponseHandler(context, responseCallback);
        LearningHttpClient learningHttpClient =  LearningHttpClient.getLearningHttpClient();
        learningHttpClient.post(context,"/learning/api/content/postusertitbits",new NameValuePair[]{header},
                ContentType.APPLICATION_JSON.getMimeType(),responseHandler,payload.getBytes());
    }

    /**
     * Same request shape as insUserTitbits: SPRData as the JSON body, the token header and a
     * wrapped callback. Only the endpoint differs.
     */
    public void insUserSolvedExamples(ResponseCallback responseCallback,SPRData sprData){
        String payload = JsonUtils.toJson(sprData, SPRData.class);
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler responseHandler  = new HttpClientResponseHandler(context, responseCallback);
        LearningHttpClient learningHttpClient =  LearningHttpClient.getLearningHttpClient();
        learningHttpClient.post(context,"/learning/api/content/createuserse",new NameValuePair[]{header},ContentType.APPLICATION_JSON.getMimeType(),
                responseHandler,payload.getBytes());
    }

    /**
     * Posts the same SPRData type as insUserSolvedExamples, but to the createuserpqp endpoint.
     */
    public void insUserPreviousQuestionPaper(ResponseCallback responseCallback,SPRData sprData){
        String payload = JsonUtils.toJson(sprData, SPRData.class);
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler responseHandler  = new HttpClientResponseHandler(context, responseCallback);
        LearningHttpClient learningHttpClient =  LearningHttpClient.getLearningHttpClient();
        learningHttpClient.post(context,"/learning/api/content/createuserpqp",new NameValuePair[]{header},ContentType.APPLICATION_JSON.getMimeType(),
               	responseHandler,payload.getBytes());
    }

    /**
     * Uses its own anonymous handler instead of HttpClientResponseHandler, so the raw response
     * bytes reach the callback untouched.
     */
    public void fetchProfilePic(final ResponseCallback responseCallback) {
        AbsAsyncHttpResponseHandler responseHandler = new AbsAsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The success Bundle carries respCode, hasError false and the body under data.
                // Callers must check hasError first, because the failure Bundle has no data entry.
                Bundle bundle = new Bundle();
                bundle.putInt("respCode", statusCode);
                bundle.putBoolean("hasError", false);
                bundle.putByteArray("data", responseBody);
                // UserContentClient.this.context names the enclosing client's context from inside
                // the anonymous class.
                responseCallback.processResponse(UserContentClient.this.context, bundle);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The failure body and the Throwable are not forwarded; only the status code and
                // the error flag reach the callback.
                Bundle bundle = new Bundle();
                bundle.putInt("respCode", statusCode);
                bundle.putBoolean("hasError", true);
                responseCallback.processResponse(UserContentClient.this.context, bundle);
            }
        };
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        LearningHttpClient httpClient = LearningHttpClient.getLearningHttpClient();
        // The null argument is the query-parameter array, so only the Authorization header goes
        // with the request.
        httpClient.get(context, "/learning/api/usercontent/profilePic", null, new NameValuePair[]{header}, responseHandler);
    }

    public void markChapterText(MarkedChapterText markedText, ResponseCallback responseCallback) {
        String payload = JsonUtils.toJson(markedText, MarkedChapterText.class);
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler responseHandler  = new HttpClientResponseHandler(context, responseCallback);
        LearningHttpClient httpClient = LearningHttpClient.getLearningHttpClient();
        // The chapter id comes from the marked text itself, e.g. chapterId 7 yields
        // /learning/api/usercontent/chapters/7/markers. %d requires getChapterId to return an
        // integral type.
        String path = String.format("/learning/api/usercontent/chapters/%d/markers",
                markedText.getChapterId());
        httpClient.post(context, path, new NameValuePair[]{header},
                ContentType.APPLICATION_JSON.getMimeType(), responseHandler, payload.getBytes());
    }

    public void getWarmupsRequiredForRecommendation(int chapterId, ResponseCallback responseCallback) {
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        // chapterId travels in the params array as a query parameter rather than in the path.
        BasicNameValuePair param = new BasicNameValuePair("chapterId", String.valueOf(chapterId));
        HttpClientResponseHandler responseHandler  = new HttpClientResponseHandler(context, responseCallback);
        LearningHttpClient httpClient = LearningHttpClient.getLearningHttpClient();
        httpClient.get(context, "/learning/api/recommendation/required_warmpups", new NameValuePair[]{param},
                new NameValuePair[]{header}, responseHandler);
    }

    /**
     * Targets the assessment client with orgId spliced into the path, e.g. orgId 3 gives
     * /organizations/3/divisions.
     */
    public void getDivisions(int orgId, ResponseCallback responseCallback) {
        LearningHttpClient httpClient = LearningHttpClient.getAssessmentHttpClient();
        String token = LearningUtil.getToken(context);
        BasicNameValuePair header = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler responseHandler  = new HttpClientResponseHandler(context, responseCallback);
        String path = "/organizations/" + orgId + "/divisions";
        httpClient.get(context, path, null, new NameValuePair[]{header}, responseHandler);
    }

    /**
     * Reads the stored user's org id and fetches that organization through a fresh
     * AssessmentClient. The result is handled by a DefaultCallback with the GET_ORGANIZTION
     * action, so the caller passes no callback. getUser must return a user with details, or the
     * dereference throws before any request is sent.
     */
    public void getOrganization() {
        User user = LearningUtil.getUser(context);
        AssessmentClient assessmentClient = new AssessmentClient(context);
        String path = "/organizations/" + user.getUserDetails().getOrgId();
        assessmentClient.get(LearningHttpClient.getAssessmentHttpClient(), path,
                new DefaultCallback(context, CallbackAction.GET_ORGANIZTION));
    }

    /**
     * Posts to the notification client with null extra headers. The caller's raw handler is passed
     * through instead of a wrapped ResponseCallback.
     */
    public void setConceptReminder(ConceptReminderModel model, AbsAsyncHttpResponseHandler responseHandler) {
        String payload = JsonUtils.toJson(model, ConceptReminderModel.class);
        post(LearningHttpClient.getNotificationHttpClient(), "/conceptreminders", null,
                ContentType.APPLICATION_JSON.getMimeType(), responseHandler, payload.getBytes());
    }

    public void cancelConceptReminder(String reminderId, AbsAsyncHttpResponseHandler responseHandler) {
        // reminderId is concatenated without encoding, e.g. abc gives /conceptreminders/abc.
        String path = "/conceptreminders" +"/"+ reminderId;
        delete(LearningHttpClient.getNotificationHttpClient(), path, responseHandler);
    }
}
