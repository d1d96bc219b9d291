/*
 * Runs device registration in the background by handing the application context to
 * SetupClient.registerDevice, and reports success without inspecting whether registration worked.
 */
package com.calsara.learning.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.calsara.learning.client.SetupClient;

public class RegisterDeviceWorker extends Worker {

    public RegisterDeviceWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    @NonNull
    public Result doWork() {
        Context applicationContext = getApplicationContext();
        Log.d("InProgress", "in device register");
        SetupClient setupClient = new SetupClient(applicationContext);
        // The client and the call both receive the application context, so no screen has to be
        // alive for registration.
        setupClient.registerDevice(applicationContext);
        // Indicate whether the task finished successfully with the Result
        return Result.success();
    }
}
