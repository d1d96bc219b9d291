/*
 * Authenticates the device, saves the device token it receives, and then starts any imports and
 * exports that the server lists as in progress. Control moves through nested callbacks. The two
 * lists are requested only after authDevice reports no error. Each listed entry then starts its
 * own TestImport or TestExport run, keyed by the entry's id and test id. doWork returns success
 * without checking the outcome of any callback.
 */
package com.calsara.learning.worker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.client.AuthClient;
import com.calsara.learning.client.ExportClient;
import com.calsara.learning.client.ImportClient;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.imprt.TestExport;
import com.calsara.learning.imprt.TestImport;
import com.calsara.learning.model.ImportExportModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestImportExportWorker extends Worker {

    public TestImportExportWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    @NonNull
    public Result doWork() {
        Log.d("TestWorker", "import/export worker called");
        final Context applicationContext = getApplicationContext();
        // The device UID is the identity sent for authentication.
        String deview_id = LearningUtil.getDeviceUID(applicationContext);
        AuthClient authClient = new AuthClient(applicationContext);
        authClient.authDevice(deview_id, new ResponseCallback() {
            @Override
            public void processResponse(final Context context, Bundle bundle) {
                // On an error nothing else happens, and neither list is requested.
                boolean hasError = bundle.getBoolean("hasError");
                if(!hasError){
                    // The data entry is parsed as an untyped map; only its device_token value is
                    // used, cast to String.
                    Map device_token = JsonUtils.fromJson(bundle.getString("data"), new TypeToken<Map>(){}.getType());
                    // Stored before either list request is made.
                    LearningUtil.saveDeviceToken(context, (String)device_token.get("device_token"));
                    // Import and export lists are fetched by two independent requests issued one
                    // after the other.
                    ImportClient importClient = new ImportClient(context);
                    importClient.getInProgressImports(new ResponseCallback() {
                        @Override
                        public void processResponse(Context context, Bundle bundle) {
                            boolean hasError = bundle.getBoolean("hasError");
                            if(!hasError) {
                                String data = bundle.getString("data");
                                // Empty data, and data that LearningUtil.isNull flags, start no
                                // imports.
                                if(!TextUtils.isEmpty(data) && !LearningUtil.isNull(data)) {
                                    List<ImportExportModel> import_testID = JsonUtils.fromJson(data, new TypeToken<List<ImportExportModel>>() {
                                    }.getType());
                                    // An empty list starts nothing.
                                    if (import_testID.size() > 0) {
                                        for (ImportExportModel importExportModel : import_testID) {
                                            // An entry with id 12 and value 40 becomes {importId:
                                            // "12", testId: "40"}; the entry's value serves as the
                                            // test id.
                                            Map<String,String> options = new HashMap<>();
                                            options.put("importId", String.valueOf(importExportModel.getId()));
                                            options.put("testId", String.valueOf(importExportModel.getValue()));
                                            // A separate TestImport is created and run for each
                                            // entry, using the application context.
                                            TestImport testImport = new TestImport(context.getApplicationContext());
                                            testImport.execute(options);
                                        }
                                    }
                                }
                            }
                        }
                    });

                    ExportClient exportClient = new ExportClient(context);
                    exportClient.getInProgressExports(new ResponseCallback() {
                        @Override
                        public void processResponse(Context context, Bundle bundle) {
                            boolean hasError = bundle.getBoolean("hasError");
                            if(!hasError) {
                                String data = bundle.getString("data");
                                // Empty data, and data that LearningUtil.isNull flags, start no
                                // exports.
                                if(!TextUtils.isEmpty(data) && !LearningUtil.isNull(data)) {
                                    List<ImportExportModel> export_testID = JsonUtils.fromJson(data, new TypeToken<List<ImportExportModel>>() {
                                    }.getType());
                                    if (export_testID.size() > 0) {
                                        for (ImportExportModel exportExportModel : export_testID) {
                                            Map<String, String> options = new HashMap<>();
                                            // Same mapping as imports, with the id under exportId;
                                            // id 5 and value 40 give {exportId: "5", testId:
                                            // "40"}.
                                            options.put("exportId", String.valueOf(exportExportModel.getId()));
                                            options.put("testId", String.valueOf(exportExportModel.getValue()));
                                            // A separate TestExport per entry, built from the
                                            // application context.
                                            TestExport testExport = new TestExport(context.getApplicationContext());
                                            testExport.execute(options);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
        // Success is reported whatever authentication, the list requests or the started imports
        // and exports produce.
        return Result.success();
    }
}
