/*
 * Assigns import and export states int codes: partial success is 106, and six device states run
 * 201 to 206. Nothing maps a code back to its constant.
 */
package com.calsara.learning.enums;

public enum ImportExportStatus {
    PARTIAL_SUCCESS(106),
    DEVICE_INPROGRESS(201),
    DEVICE_SUCCESS(202),
    DEVICE_NOTIFIED(203),
    DEVICE_DOWNLOADING(204),
    DEVICE_FAILED(205),
    DEVICE_SUCCESS_NODATA(206);

    private int importExportStatusID;

    ImportExportStatus(int importExportStatusID) {
        this.importExportStatusID = importExportStatusID;
    }

    public int getImportExportStatus() {
        return importExportStatusID;
    }
}
