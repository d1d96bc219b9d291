/*
 * Issues content requests for chapters, solved examples, question papers, revision material,
 * concepts, error reports, chapter markers and case studies. Each call returns at once and later
 * hands its outcome to the supplied callback or handler. Many methods pass a URL straight to the
 * inherited get. Others pick a LearningHttpClient explicitly: the learning client for error
 * reports, markers and case-study lists, and the assessment client for concepts, live-event case
 * studies and user case studies. Requests built here attach an Authorization header carrying the
 * token from LearningUtil.getToken and wrap the callback in an HttpClientResponseHandler.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.ErrorContents;
import com.calsara.learning.model.EventCaseStudyModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.List;

public class ContentClient extends BaseClient {

    public ContentClient(Context context) {
        super(context);
    }

    /**
     * This and the next six fetch methods differ only in name. Each forwards the url and callback
     * to the inherited get and builds no headers itself.
     */
    public void fetchChapterContent(String url, ResponseCallback responseCallback) {
        super.get(url, responseCallback);
    }


    public void fetchSolvedExamplesContent(String url, ResponseCallback responseCallback) {
        super.get(url, responseCallback);
    }

    public void fetchSolvedExamples(String url, ResponseCallback responseCallback) {
        super.get(url, responseCallback);
    }

    public void fetchPreviousQuestionPaper(String url, ResponseCallback responseCallback) {
        super.get(url, responseCallback);
    }

    public void fetchQuestion(String url, ResponseCallback responseCallback) {
        super.get(url, responseCallback);
    }

    public void fetchQuestionSolution(String url, ResponseCallback responseCallback) {
        super.get(url, responseCallback);
    }

    public void fetchRevision(String url, ResponseCallback responseCallback) {
        super.get(url, responseCallback);
    }

    /**
     * The list must hold at least one id. The loop leaves a trailing comma that the last-character
     * delete removes, and on an empty builder that delete throws.
     */
    public void fetchConcepts(List<Integer> conceptIds, ResponseCallback responseCallback) {
        StringBuilder idSb = new StringBuilder();
        for (Integer conceptId : conceptIds) {
            idSb.append(conceptId).append(",");
        }
        // For ids [3, 7, 12] the builder holds 3,7,12, and the path becomes
        // /concepts?conceptIds=3,7,12 on the assessment client.
        String ids = idSb.deleteCharAt(idSb.length() - 1).toString();
        super.get(LearningHttpClient.getAssessmentHttpClient(), "/concepts?conceptIds=" + ids, responseCallback);
    }

    /**
     * Serializes the report to JSON and POSTs it under the report's own content id, so
     * getContentId must be set before calling. The token header is read from the context on every
     * call.
     */
    public void submitErrorContents(ErrorContents errorContents, ResponseCallback responseCallback) {
        String errorContentPay = JsonUtils.toJson(errorContents, ErrorContents.class);
        LearningHttpClient learningHttpClient = LearningHttpClient.getLearningHttpClient();
        String path = "/learning/api/content/previousqp/" + errorContents.getContentId() + "/errors";
        String token = LearningUtil.getToken(context);
        BasicNameValuePair basicNameValuePair = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        // The body is encoded with the platform default charset by getBytes, while the declared
        // content type is application/json.
        learningHttpClient.post(context, path, new NameValuePair[]{basicNameValuePair}, ContentType.APPLICATION_JSON.getMimeType(), httpClientResponseHandler, errorContentPay.getBytes());
    }

    /**
     * The argument order is markerId then chapterId, but the path puts the chapter first. For
     * example, (5, 12) sends a DELETE to /chapters/12/markers/5 with both an Authorization and a
     * JSON Content-Type header.
     */
    public void removeChapMarkedText(int markerId, int chapterId, ResponseCallback responseCallback) {
        String url = "/learning/api/content/chapters/" + chapterId + "/markers/" + markerId;
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        LearningHttpClient learningHttpClient = LearningHttpClient.getLearningHttpClient();
        String token = LearningUtil.getToken(context);
        BasicNameValuePair basicNameValuePair = new BasicNameValuePair("Authorization", token);
        BasicNameValuePair contentTypeNameValuePair = new BasicNameValuePair("Content-Type", ContentType.APPLICATION_JSON.getMimeType());
        learningHttpClient.delete(context, url, null, new NameValuePair[]{basicNameValuePair, contentTypeNameValuePair}, httpClientResponseHandler);
    }

    /**
     * Overload taking an explicit LearningHttpClient; no header or response handler is built here.
     */
    public void fetchQuestion(LearningHttpClient learningHttpClient, String url, ResponseCallback responseCallback) {
        super.get(learningHttpClient, url, responseCallback);
    }

    /**
     * Takes a raw AsyncHttpResponseHandler rather than a ResponseCallback and passes it on
     * unchanged, so the caller decodes the response bytes itself without the Bundle conversion.
     */
    public void getLiveEventCaseStudies(String eventId, AsyncHttpResponseHandler asyncHttpResponseHandler) {
        LearningHttpClient learningHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String url = "/events/" + eventId + "/casestudies";
        get(learningHttpClient, url, asyncHttpResponseHandler);
    }

    /**
     * This and getCaseStudy have identical bodies: both GET the given url on the learning client.
     */
    public void getCaseStudies(String url, ResponseCallback responseCallback) {
        get(LearningHttpClient.getLearningHttpClient(), url, responseCallback);
    }

    public void getCaseStudy(String url, ResponseCallback responseCallback) {
        get(LearningHttpClient.getLearningHttpClient(), url, responseCallback);
    }

    /**
     * POSTs with a null body. The ids travel in the query string with a fixed typeId of 1, so
     * caseStudyId 4 and eventId 9 give /usercasestudies?caseStudyId=4&eventId=9&typeId=1.
     */
    public void getUserCaseStudy(EventCaseStudyModel eventCaseStudyModel, ResponseCallback responseCallback) {
        String url = "/usercasestudies?caseStudyId=" + eventCaseStudyModel.getCaseStudyId() + "&eventId=" + eventCaseStudyModel.getEventId() + "&typeId=1";
        LearningHttpClient learningHttpClient = LearningHttpClient.getAssessmentHttpClient();
        String token = LearningUtil.getToken(context);
        BasicNameValuePair basicNameValuePair = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        learningHttpClient.post(context, url, new NameValuePair[]{basicNameValuePair}, ContentType.APPLICATION_JSON.getMimeType(), httpClientResponseHandler, null);
    }
}
