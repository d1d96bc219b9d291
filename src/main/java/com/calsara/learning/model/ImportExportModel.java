package com.calsara.learning.model;

/**
 * An import or export in progress: id is the import or export id, value the test id.
 */
public class ImportExportModel {
    private int id;

    private int value;

    public int getId() {
        return id;
    }

    public int getValue() {
        return value;
    }
}
