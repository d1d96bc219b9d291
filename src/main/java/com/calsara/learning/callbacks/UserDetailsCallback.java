/*
 * Handles responses for user account requests, chosen by the callback's action. Fetched user
 * details are cached in preferences and then drive three follow-up loads keyed by the organization
 * id: the profile picture, the divisions and the organization settings. Profile-picture bytes are
 * decoded and saved. Most other actions go through the default handler with an action-specific
 * broadcast name, or with none. A shared count-down latch, when set, lets a waiting caller learn
 * when these loads finish.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.calsara.learning.client.UserContentClient;
import com.calsara.learning.http.LearningHttpClient;
import com.calsara.learning.model.User;
import com.calsara.learning.model.UserDetails;
import com.calsara.learning.util.BitmapUtils;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.Header;

public class UserDetailsCallback extends BaseCallback {

    public UserDetailsCallback(Context ctx, CallbackAction action) {
        super(ctx, action);
    }

    @Override
    public void processResponse(Context ctx, Bundle response) {
        switch (getAction()) {

            case FETCH_USERDETAILS:
                storeUserDetails(ctx, response);
                break;
            case GET_PROFILE_PIC:
                saveProfilePic(ctx, response);
                break;
            case UPDATE_PROFILE_PIC:
                // A null broadcast name is passed here, unlike the other actions below, which each
                // name the broadcast their listeners expect.
                defaultResponseHandle(ctx, response, null);
                break;
            case UPDATE_USERDETAILS:
                defaultResponseHandle(ctx, response, "UD_ACTION");
                break;
            case CHANGE_PASSWORD:
                defaultResponseHandle(ctx, response, "CHG_PASS_ACTION");
                break;
            case FORGOT_PASSWORD:
                defaultResponseHandle(ctx, response, "FORGOT_PASSWORD");
                break;
            case RESET_PASSWORD:
                defaultResponseHandle(ctx, response, "RESET_PASSWORD");
                break;
        }
    }


    private void saveProfilePic(final Context ctx, Bundle response) {
        // Nothing is saved on error or when no bytes arrive, but the latch below is still counted
        // down, so a waiting caller is released either way.
        if (response.getBoolean("hasError") == false) {
            User user = LearningUtil.getUser(ctx);
            byte[] bytes = response.getByteArray("data");
            if (bytes != null) {
                String prevName = user.getName();

                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                BitmapUtils.saveProfilePic(ctx, bitmap, user.getName());
                // The same name that is passed to the bitmap save is also stored under "prof_pic";
                // it is read before the save call.
                LearningUtil.storePreference(ctx, "com.learning.calsara.UserPrefrences", "prof_pic", prevName);
            }
        }
        if (getCountDownLatch() != null) {
            getCountDownLatch().countDown();
        }

    }

    private void storeUserDetails(Context ctx, Bundle response) {
        if (response.getBoolean("hasError") == true) {
            LearningUtil.broadCastServerError(ctx, response);
            // On error no follow-up loads start, so this is the only count-down on this path.
            if (getCountDownLatch() != null) {
                getCountDownLatch().countDown();
            }
        } else {

            String data = response.getString("data");

            // The raw JSON payload is cached as-is under "user_details" before the follow-up
            // requests are issued.
            LearningUtil.storePreference(ctx, "com.learning.calsara.UserPrefrences", "user_details", data);

            //load profile image, divisions and settings
            User user = LearningUtil.getUser(ctx);
            UserDetails userDetails = user.getUserDetails();

            UserContentClient client = new UserContentClient(ctx);
            BaseCallback profCallback = CallbackFactory.getCallback(ctx, CallbackAction.GET_PROFILE_PIC);
            // Only the profile-picture callback shares this latch and the divisions callback gets
            // none. A waiting caller is therefore released by the picture load and the settings
            // request, not by the divisions load.
            profCallback.setCountDownLatch(getCountDownLatch());
            client.fetchProfilePic(profCallback);

            BaseCallback divCallback = CallbackFactory.getCallback(ctx, CallbackAction.GET_DIVISIONS);
            client.getDivisions(userDetails.getOrgId(), divCallback);

            //Get the user settings
            new Get().with(ctx)
                    .withAuthHeader()
                    .withHttpClient(LearningHttpClient.getAssessmentHttpClient())
                    .url("/organizations/" + userDetails.getOrgId() + "/settings")
                    .onSuccess(new Get.SuccessCallback() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                            // An empty body leaves the stored settings untouched, yet the latch is
                            // still counted down.
                            if (responseBody != null && responseBody.length > 0) {

                                String data = new String(responseBody);

                                //update preferences
                                LearningUtil.storePreference(getContext(), "com.learning.calsara.UserPrefrences", "settings", data);
                            }
                            if (getCountDownLatch() != null) {
                                getCountDownLatch().countDown();
                            }
                        }
                    })
                    .onFailure(new Get.FailureCallback() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            String msg = "";
                            // Counting down on failure as well keeps a caller waiting on the latch
                            // from blocking when the settings request fails.
                            if (getCountDownLatch() != null) {
                                getCountDownLatch().countDown();
                            }
                            LearningUtil.showToast(getContext(), "Failed to load settings - " + msg);
                        }
                    })
                    .call();
        }
    }
}
