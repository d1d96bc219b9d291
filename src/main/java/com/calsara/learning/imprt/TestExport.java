/*
 * Pushes a test's offline answers to the server or, when there are none, marks the export record
 * as done on the device and deletes the local test. It reads exportId and testId from the
 * parameter map and opens one database connection for the DAO work. The finally block closes that
 * connection whichever path is taken. When answers exist, completion is left to
 * TestExportCallback, which receives both ids.
 */
package com.calsara.learning.imprt;

import android.content.Context;

import com.calsara.learning.callbacks.TestExportCallback;
import com.calsara.learning.client.ExportClient;
import com.calsara.learning.db.DatabaseConnector;
import com.calsara.learning.db.dao.SQLLiteTestDAO;
import com.calsara.learning.db.dao.SQLLiteUserTestOfflineDAO;
import com.calsara.learning.enums.ImportExportStatus;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.util.LearningUtil;

import java.util.List;
import java.util.Map;

public class TestExport implements ImportExport {


    private Context context;

    public TestExport(Context context) {
        this.context = context;
    }

    @Override
    public void execute(Map<String, String> params) {

        // Both keys must hold integer strings; a missing key or a non-number makes parseInt throw
        // NumberFormatException before any database work starts.
        int exportId = Integer.parseInt(params.get("exportId"));
        int testId = Integer.parseInt(params.get("testId"));

        //fetch answers and save it to server
        DatabaseConnector connector = new DatabaseConnector(context);
        try {
            SQLLiteUserTestOfflineDAO userTestOfflineDAO = new SQLLiteUserTestOfflineDAO(connector);
            List<UserTestModel> userAnswers = userTestOfflineDAO.getOfflineAnswers(testId);

            // A null answer list and an empty one are treated the same, as nothing to upload.
            if (userAnswers != null && userAnswers.size() > 0) {
                ExportClient exportClient = new ExportClient(context);
                exportClient.saveAnswers(testId, userAnswers, new TestExportCallback(context, exportId, testId));
            } else {
                //update status of ImportExport record to DEVICE_SUCCESS
                LearningUtil.updateExportStatus(context, exportId, ImportExportStatus.DEVICE_SUCCESS);
                deleteTest(connector, testId);
            }
        } finally {
            connector.close();
        }
    }

    //delete test
    private void deleteTest(DatabaseConnector connector, int testId) {
        SQLLiteTestDAO dao = new SQLLiteTestDAO(connector);
        dao.deleteTest(testId);

    }
}
