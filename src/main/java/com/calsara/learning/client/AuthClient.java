/*
 * Wraps the learning server's account endpoints: user details, password change and reset, sign-up
 * with OTP verification, class listing and device authorisation. Profile, password and
 * college-detail calls go through BaseClient put and get helpers or attach the stored token
 * directly. Sign-up, OTP, class listing and device calls go out without an Authorization header.
 * Bodies are JSON built from the model classes, except changePassword and authDevice, which send
 * form-encoded parameters.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.ForgotPassword;
import com.calsara.learning.model.Registration;
import com.calsara.learning.model.UserDetails;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class AuthClient extends BaseClient {
    public AuthClient(Context context) {
        super(context);
    }

    public void fetchUserDetails(ResponseCallback responseCallback) {
        get("/learning/api/userdetails", responseCallback);
    }

    public void updateUserDetails(UserDetails userDetails, ResponseCallback responseCallback) {
        String jsonString = JsonUtils.toJson(userDetails, UserDetails.class);
        put("/learning/api/userdetails", null, ContentType.APPLICATION_JSON.getMimeType(), responseCallback, jsonString.getBytes());
    }

    /**
     * Passwords go as request parameters with a form-urlencoded type rather than as a JSON body;
     * the null header list means only Authorization is sent.
     */
    public void changePassword(String oldPassword, String newPassword, ResponseCallback responseCallback) {
        put("/learning/api/changepassword", null, new NameValuePair[]{new BasicNameValuePair("oldPassword", oldPassword), new BasicNameValuePair("newPassword", newPassword)}, ContentType.APPLICATION_FORM_URLENCODED.getMimeType(), responseCallback);
    }

    /**
     * The caller chooses the endpoint; no headers or parameters are sent, and mobile is appended
     * to the query string as given.
     */
    public void generateOTPSendToMobile(String endPoint, String mobile, ResponseCallback responseCallback) {
        String apiPath = endPoint + "?mobile=" + mobile;
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        LearningHttpClient.getLearningHttpClient().post(context, apiPath, null, null, ContentType.APPLICATION_JSON.getMimeType(), httpClientResponseHandler);
    }

    /**
     * Calls the learning client directly, sending only the Authorization header, with the JSON
     * content type passed as an argument.
     */
    public void resetPassword(ForgotPassword forgotPassword, ResponseCallback responseCallback) {
        String jsonReq = JsonUtils.toJson(forgotPassword, ForgotPassword.class);
        String token = LearningUtil.getToken(context);
        NameValuePair header = new BasicNameValuePair("Authorization", token);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        LearningHttpClient.getLearningHttpClient().put(context, "/learning/api/resetpassword", new NameValuePair[]{header}, ContentType.APPLICATION_JSON.getMimeType(), httpClientResponseHandler, jsonReq.getBytes());
    }


    /**
     * Uses the BaseClient get overload that sends no headers at all, so the class list is
     * requested without a token.
     */
    public void getClasses(ResponseCallback responseCallback) {
        get("/learning/api/content/classes", responseCallback, null);
    }

    /**
     * Goes through the BaseClient post overload that adds no Authorization header; verifyOTP uses
     * the same one.
     */
    public void signUp(Registration registration, ResponseCallback responseCallback) {
        String jsonString = JsonUtils.toJson(registration, Registration.class);
        post("/learning/api/signup", null, ContentType.APPLICATION_JSON.getMimeType(), responseCallback, jsonString.getBytes());
    }

    public void verifyOTP(Registration registration, ResponseCallback responseCallback) {
        String jsonString = JsonUtils.toJson(registration, Registration.class);
        post("/learning/api/verify_otp", null, ContentType.APPLICATION_JSON.getMimeType(), responseCallback, jsonString.getBytes());
    }

    /**
     * apiUrl is used as the full path; the request has no body, no parameters and no token.
     */
    public void resendOtp(String apiUrl, ResponseCallback responseCallback) {
        post(apiUrl, null, ContentType.APPLICATION_JSON.getMimeType(), responseCallback);
    }

    /**
     * Unlike signUp, this uses put, which adds the stored token as Authorization.
     */
    public void sendB2cCollegeDetails(String apiUrl, Registration registration, ResponseCallback responseCallback) {
        String jsonString = JsonUtils.toJson(registration, Registration.class);
        put(apiUrl, null, ContentType.APPLICATION_JSON.getMimeType(), responseCallback, jsonString.getBytes());
    }

    /**
     * A null serialNo sends nothing; the handler is still built but is never passed to the client.
     */
    public void authDevice(String serialNo, ResponseCallback responseCallback) {
        LearningHttpClient learningHttpClient = LearningHttpClient.getLearningHttpClient();
        BasicNameValuePair param = new BasicNameValuePair("serialNo", serialNo);
        HttpClientResponseHandler httpClientResponseHandler = new HttpClientResponseHandler(context, responseCallback);
        if(serialNo != null){
            learningHttpClient.post(context, "/learning/api/auth_device", new NameValuePair[]{param}, null, "application/x-www-form-urlencoded", httpClientResponseHandler);
        }
    }
}
