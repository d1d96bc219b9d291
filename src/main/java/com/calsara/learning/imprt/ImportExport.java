/*
 * Common entry point for import and export jobs, each driven by a map of string parameters.
 */
package com.calsara.learning.imprt;

import java.util.Map;

public interface ImportExport {

    void execute(Map<String, String> params);
}
