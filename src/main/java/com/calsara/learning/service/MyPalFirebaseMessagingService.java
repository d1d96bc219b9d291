/*
 * Receives Firebase push messages, picks a branch from the "act" key of the data payload, and
 * saves each new registration token. "imptest" and "exptest" first authenticate the device, store
 * the device token from that reply, and only then pass the whole data map to the import chosen by
 * the action name. "user_notification" parses a JSON NotificationModel, may show it, may raise a
 * stored unread count and broadcast it, and broadcasts a refresh for classroom items.
 * "showNotification" shows a title and description and can force a logout, while
 * "concept_reminder" and "nav_scr" go to the notification manager or out as a broadcast.
 */
package com.calsara.learning.service;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;
import com.calsara.learning.activities.LoginActivity;
import com.calsara.learning.client.AuthClient;
import com.calsara.learning.enums.NotificationType;
import com.calsara.learning.http.AbsAsyncHttpResponseHandler;
import com.calsara.learning.imprt.ImportFactory;
import com.calsara.learning.model.NotificationModel;
import com.calsara.learning.notification.MypalNotificationManager;
import com.calsara.learning.services.AuthenticationService;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningConstants;
import com.calsara.learning.util.LearningUtil;

import cz.msebera.android.httpclient.Header;

import java.util.Map;

public class MyPalFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The lambda and the anonymous handler below reach the service through this local.
        MyPalFirebaseMessagingService self = this;
        // A message with an empty data map, such as a notification-only push, is ignored.
        if( remoteMessage.getData().size() > 0){
                Map<String,String> mapData = remoteMessage.getData();
                String action = mapData.get("act");
            if("imptest".equals(action)|| "exptest".equals(action)){
                AuthClient authClient = new AuthClient(getApplicationContext());
                // The import runs only after a successful device authentication, so it never
                // starts with a stale device token. On error, nothing is saved and nothing is
                // imported.
                authClient.authDevice(LearningUtil.getDeviceUID(getApplicationContext()), (context, bundle) -> {
                    boolean hasError = bundle.getBoolean("hasError");
                    if(!hasError){
                        LearningUtil.saveDeviceToken(context, getDeviceToken(bundle));
                        String actName = mapData.get("act");
                        // The import is chosen by the act value ("imptest" or "exptest") and gets
                        // the full data map, not only the action.
                        ImportFactory.getImport(self.getApplicationContext(), actName).execute(mapData);
                    }
                });
            } else if("user_notification".equals(action)){
                String data = mapData.get("data");
                TypeToken<NotificationModel> listNote = new TypeToken<NotificationModel>() { };
                // "data" holds the notification as a JSON string that is parsed into
                // NotificationModel.
                NotificationModel model = JsonUtils.fromJson(data, listNote.getType());
                if (model.isShowNotification()) {
                    MypalNotificationManager.getInstance().showUserNotification(this, model);
                }
                // The stored unread count defaults to 0 when it has never been saved.
                int notificationsCount = LearningUtil.getInt(this, "com.learning.calsara.UserPrefrences", "notifications_count", 0);
                // The count goes up only when the model asks for it. For example, a stored 3
                // becomes 4, is written back, and is sent as "count" so open screens can update
                // their badge.
                if(model.getNotiActUpdateReq()){
                    notificationsCount++;
                    LearningUtil.storePreference(this, "com.learning.calsara.UserPrefrences", "notifications_count", notificationsCount);
                    Intent intent = new Intent("notifications_count");
                    intent.putExtra("count", notificationsCount);
                    LearningUtil.sendBroadcast(getApplicationContext(), intent);
                }
                if (model.getNotificationType().equals(NotificationType.CLASSROOM)) {
                    Intent intent = new Intent("REFRESH_CLASSROOM_TEST");
                    intent.putExtra(LearningConstants.NOTIFICATION_TYPE, model.getNotificationType());
                    // The raw JSON string goes along so receivers can parse the classroom item
                    // themselves.
                    intent.putExtra("data",data);
                    LearningUtil.sendBroadcast(getApplicationContext(), intent);

                }
            }
            else if("showNotification".equals(action)){
                    MypalNotificationManager.getInstance().showNotification(self, mapData.get("notification_title"),mapData.get("notification_desc"));
                    // Logout is forced only when the "logout" value parses as true, ignoring case;
                    // any other text, such as "yes", leaves the session alone.
                    if( mapData.get("logout") != null && Boolean.parseBoolean(mapData.get("logout"))){
                        // Success and failure both run logoutAction, so local session data is
                        // cleared even if the server call fails.
                        AuthenticationService.callLogout(getApplicationContext(), new AbsAsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                logoutAction();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                logoutAction();
                            }
                        });
                    }
            } else if("concept_reminder".equals(action)){
                MypalNotificationManager.getInstance().showConceptNotification(self, mapData);
            }else if("nav_scr".equals(action)){
                Intent intent = new Intent("nav_scr");
                intent.putExtra("data", mapData.get("data"));
                intent.putExtra("target", mapData.get("target"));
                LearningUtil.sendBroadcast(getApplicationContext(), intent);
            }
        }
    }

    /**
     * Clears the stored preferences and opens the login screen. NEW_TASK is needed because the
     * activity is started from the application context, not from an activity. CLEAR_TOP drops any
     * activities above an existing login screen.
     */
    private void logoutAction() {
        LearningUtil.removePreferenceValues(getApplicationContext());
        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getApplicationContext().startActivity(loginIntent);
    }

    /**
     * Reads the JSON text under "data" from the authentication result bundle and returns its
     * "device_token" entry.
     */
    private String getDeviceToken(Bundle bundle) {
        String respData = bundle.getString("data");
        Map<String, Object> jsonReps = JsonUtils.fromJson(respData, new TypeToken<Map>() {
        }.getType());
        return (String) jsonReps.get("device_token");
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        LearningUtil.saveFirebaseToken(getApplicationContext(),s);
    }
}
