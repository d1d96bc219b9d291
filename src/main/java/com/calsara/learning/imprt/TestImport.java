/*
 * Starts downloading a test: it marks the import record as DEVICE_DOWNLOADING, then asks
 * ImportClient for the test and hands the result to TestImportCallback along with the import id.
 */
package com.calsara.learning.imprt;

import android.content.Context;

import com.calsara.learning.callbacks.TestImportCallback;
import com.calsara.learning.client.ImportClient;
import com.calsara.learning.enums.ImportExportStatus;
import com.calsara.learning.util.LearningUtil;

import java.util.Map;

public class TestImport implements ImportExport {


    private Context context;

    public TestImport(Context context) {
        this.context = context;
    }

    @Override
    public void execute(Map<String, String> params) {

        int importId = Integer.parseInt(params.get("importId"));
        int testId = Integer.parseInt(params.get("testId"));

        // The status is set before the request is made, so the record already shows downloading by
        // the time the callback runs.
        LearningUtil.updateImportStatus(context, importId, ImportExportStatus.DEVICE_DOWNLOADING);

        ImportClient importClient = new ImportClient(context.getApplicationContext());
        // The client and callback get the application context, while the status update above uses
        // the context passed in.
        importClient.getTest(testId, new TestImportCallback(context.getApplicationContext(), importId));

    }

}
