package com.calsara.learning.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager {
    private static PermissionManager instance;
    /**
     * Every request uses 200, so the result callback receives 200 whatever permissions were asked.
     */
    private int PERMISSION_REQUEST_CODE = 200;
    private final Activity activity;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    public static PermissionManager getInstance(@NonNull Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new PermissionManager(activity);
            return instance;
        }
        return instance;
    }

    /**
     * Requests the permission that are passed as arguments from the user
     *
     * @param permissions String[] Permissions that are needed
     */
    public void requestPermission(@NonNull String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
    }

    /**
     * @param permissions String[] Permissions that are needed
     * <p>
     * Returns true if any of the given permissions is not yet granted
     */
    public boolean checkPermission(@NonNull String[] permissions) {
        // An empty array returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
