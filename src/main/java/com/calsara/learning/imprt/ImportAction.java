/*
 * Type keys that ImportFactory matches, ignoring case, to pick an import or export job.
 */
package com.calsara.learning.imprt;

public class ImportAction {

    public static final String IMPORT_TEST = "imptest";
    public static final String EXPORT_TEST = "exptest";
}
