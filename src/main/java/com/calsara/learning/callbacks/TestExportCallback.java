/*
 * Finishes exporting one test. On an error response the export record is marked DEVICE_FAILED. On
 * success it is marked DEVICE_SUCCESS, and the test is then removed from the local test and
 * offline user-test tables. The export and test ids are fixed at construction.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

import com.calsara.learning.db.DatabaseConnector;
import com.calsara.learning.db.dao.SQLLiteTestDAO;
import com.calsara.learning.db.dao.SQLLiteUserTestOfflineDAO;
import com.calsara.learning.enums.ImportExportStatus;
import com.calsara.learning.util.LearningUtil;

public class TestExportCallback extends BaseCallback {

    private int exportId;
    private int testId;

    public TestExportCallback(Context context, int exportId, int testId) {
        super(context);
        this.exportId = exportId;
        this.testId = testId;
    }

    @Override
    public void processResponse(Context context, Bundle responseBundle) {
        if (responseBundle.getBoolean("hasError")) {
            LearningUtil.updateExportStatus(context, exportId, ImportExportStatus.DEVICE_FAILED);
        } else {
            LearningUtil.updateExportStatus(context, exportId, ImportExportStatus.DEVICE_SUCCESS);
            // The status is written before deletion, so an exception while deleting leaves the
            // export already marked as succeeded.
            deleteTest();
        }
    }

    private void deleteTest() {
        DatabaseConnector connector = new DatabaseConnector(getContext());
        try {
            // delete test from both of the below given table
            SQLLiteTestDAO testDao = new SQLLiteTestDAO(connector);
            // Both deletes use the same test id and the same connector, test table first, then the
            // offline user-test table.
            testDao.deleteTest(testId);

            SQLLiteUserTestOfflineDAO userTestDao = new SQLLiteUserTestOfflineDAO(connector);
            userTestDao.deleteUserTestOffline(testId);

        } finally {
            // Closing in finally releases the connector even if either delete throws.
            connector.close();
        }
    }

}
