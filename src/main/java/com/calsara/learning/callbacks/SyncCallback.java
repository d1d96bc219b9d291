/*
 * Applies a server sync payload on the device. When user details are present, the local user table
 * is emptied and refilled. When subjects are present, they are saved as JSON in the user
 * preferences. If either part was applied, the device's sync status is reported to the server as
 * SUCCESS; an exception while applying reports FAIL instead. The shared learning database
 * connector is closed on every path, including an error response.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.client.DeviceClient;
import com.calsara.learning.db.DatabaseConnector;
import com.calsara.learning.db.LearningDatabaseConnector;
import com.calsara.learning.db.dao.SQLLiteUserDAO;
import com.calsara.learning.db.dao.UserDAO;
import com.calsara.learning.enums.SyncStatus;
import com.calsara.learning.model.SyncModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class SyncCallback extends BaseCallback {

    public SyncCallback(Context context) {
        super(context);
    }

    @Override
    public void processResponse(Context context, Bundle responseBundle) {
        try {
            if (!responseBundle.getBoolean("hasError")) {
                String jsonData = responseBundle.getString("data");
                SyncModel model = JsonUtils.fromJson(jsonData, new TypeToken<SyncModel>() {
                }.getType());

                // Stays false when both lists are null or empty, so an empty payload reports no
                // status at all.
                boolean isSynced = false;
                try {
                    if (model.getUserDetails() != null && model.getUserDetails().size() > 0) {
                        // A separate connector is opened for the user DAO and closed in its own
                        // finally, independent of the shared connector closed at the end.
                        DatabaseConnector connector = new DatabaseConnector(context);
                        try {
                            UserDAO userDAO = new SQLLiteUserDAO(connector);

                            // delete all the users in the user table
                            userDAO.deleteUsers();

                            // insert synced up user
                            userDAO.insertUsers(model.getUserDetails());
                            isSynced = true;
                        } finally {
                            connector.close();
                        }
                    }

                    if (model.getSubjects() != null && model.getSubjects().size() > 0){
                        LearningUtil.storePreference(context, "com.learning.calsara.UserPrefrences", "org_subs", JsonUtils.toJson(model.getSubjects(), List.class));
                        isSynced = true;
                    }
                    if (isSynced){
                        updateSyncStatus(LearningUtil.getDeviceUID(context), SyncStatus.SUCCESS);
                    }

                } catch (Exception e) {
                    Log.e(this.getClass().getSimpleName(), "error while syncing data - " + e.getMessage(), e);
                    updateSyncStatus(LearningUtil.getDeviceUID(context), SyncStatus.FAIL);
                }
            }
        }finally {
            LearningDatabaseConnector dbConnector = LearningDatabaseConnector.getDatabaseConnector(context);
            dbConnector.close();
        }

    }

    private void updateSyncStatus(String deviceUid, SyncStatus status) {
        DeviceClient deviceClient = new DeviceClient(getContext());
        // No callback is passed for the status update, so its outcome is not observed here.
        deviceClient.updateSyncStatus(deviceUid, status, null);
    }
}
