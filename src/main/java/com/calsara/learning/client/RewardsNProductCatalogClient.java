/*
 * Reads and updates a user's rewards, spins, prizes and product catalog on the rewards HTTP
 * client. Most methods pass a fixed or id-suffixed path to the inherited get, post or put. The two
 * that send a body serialize a model with JsonUtils and add an Authorization header from
 * LearningUtil.getToken: rewardPoints through the inherited post, redeemRewards by calling the
 * client directly. Every method reports back only through its ResponseCallback.
 */
package com.calsara.learning.client;

import android.content.Context;

import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.rewards.RedeemModel;
import com.calsara.learning.model.rewards.RewardsRequestModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.Arrays;

public class RewardsNProductCatalogClient extends BaseClient {
    public RewardsNProductCatalogClient(Context context) {
        super(context);
    }

    public void getRewardsOfUserTest(int tesId, final ResponseCallback callback) {
        // tesId is concatenated directly, so 12 gives "/rewards/usertests/12".
        String path = "/rewards/usertests/" + tesId;
        get(LearningHttpClient.getRewardsHttpClient(), path, callback);
    }

    public void getTotalUserRewards(final ResponseCallback callback) {
        String path = "/rewards/total";
        get(LearningHttpClient.getRewardsHttpClient(), path, callback);
    }

    public void getUserAggrRewards(final ResponseCallback callback) {
        String path = "/rewards/groups";
        get(LearningHttpClient.getRewardsHttpClient(), path, callback);
    }

    public void getUserRedemptions(final ResponseCallback callback) {
        String path = "/rewards/redemptions";
        get(LearningHttpClient.getRewardsHttpClient(), path, callback);
    }

    public void getProductCatalog(final ResponseCallback callback) {
        String path = "/products";
        get(LearningHttpClient.getRewardsHttpClient(), path, callback);
    }

    public void getIndividualProduct(String prodId, final ResponseCallback callback) {
        String path = "/products/"+prodId;
        get(LearningHttpClient.getRewardsHttpClient(), path, callback);
    }

    public void getUserSpinCount(final ResponseCallback callback) {
        String path = "/spins/count";
        get(LearningHttpClient.getRewardsHttpClient(), path, callback);
    }

    public void getPrizeItem(final ResponseCallback callback) {
        String path = "/prizes/today";
        get(LearningHttpClient.getRewardsHttpClient(), path, callback);
    }

    public void getPrizeWinner(String prizeId, final ResponseCallback callback) {
        // "%1s" sets a minimum width of one, not an argument index, so a non-empty prizeId is
        // inserted unchanged ("p5" gives "/prizes/p5/winner") and a null one becomes the text
        // "null".
        String path = String.format("/prizes/%1s/winner", prizeId);
        get(LearningHttpClient.getRewardsHttpClient(), path, callback);
    }

    public void markWinner(String path, final ResponseCallback callback) {
        // The caller gives the full path; the post declares JSON but passes null for both data
        // arguments.
        post(LearningHttpClient.getRewardsHttpClient(), path, null, null, ContentType.APPLICATION_JSON.getMimeType(), callback);
    }

    public void increaseSpinCount(final ResponseCallback callback) {
        String path = "/spins/increase";
        // PUT with a JSON content type and null data arguments, so the path is the only thing this
        // method sends.
        put(LearningHttpClient.getRewardsHttpClient(), path, null, null, ContentType.APPLICATION_JSON.getMimeType(), callback);
    }

    public void rewardPoints(RewardsRequestModel rewardsRequestModel, ResponseCallback callback) {
        String json = JsonUtils.toJson(rewardsRequestModel, RewardsRequestModel.class);
        BasicNameValuePair authHeader = new BasicNameValuePair("Authorization", LearningUtil.getToken(context));
        // Arrays.asList turns the one-element header array into a fixed-size List for the
        // inherited post overload that takes headers as a List plus raw body bytes.
        post(
            LearningHttpClient.getRewardsHttpClient(),
            "/rewards",
            Arrays.asList(new NameValuePair[] {authHeader}),
            ContentType.APPLICATION_JSON.getMimeType(),
            callback,
            json.getBytes());
    }

    public void redeemRewards(RedeemModel rewardsRequestModel, ResponseCallback callback) {
        String json = JsonUtils.toJson(rewardsRequestModel, RedeemModel.class);
        BasicNameValuePair authHeader = new BasicNameValuePair("Authorization", LearningUtil.getToken(context));
        HttpClientResponseHandler responseHandler = new HttpClientResponseHandler(context, callback);
        LearningHttpClient client = LearningHttpClient.getRewardsHttpClient();
        // Same serialized-body pattern as rewardPoints, but it calls the client's array-header
        // post and wraps the callback in an HttpClientResponseHandler itself.
        client.post(
            context,
            "/rewards/redemptions",
            new NameValuePair[] {authHeader},
            ContentType.APPLICATION_JSON.getMimeType(),
            responseHandler,
            json.getBytes());
    }
}
