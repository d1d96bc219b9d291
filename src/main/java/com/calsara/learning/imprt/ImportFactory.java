/*
 * Maps a type key to a new import or export job bound to the given context.
 */
package com.calsara.learning.imprt;

import android.content.Context;

public class ImportFactory {

    public static ImportExport getImport(Context context, String importType)
    {
        // Matching ignores case, so "IMPTEST" also selects TestImport; any other key, including
        // null, falls through to return null, which callers must check.
        if(ImportAction.IMPORT_TEST.equalsIgnoreCase(importType))
        {
            return new TestImport(context);
        }
        else if(ImportAction.EXPORT_TEST.equalsIgnoreCase(importType))
        {
            return new TestExport(context);
        }
        return null;
    }
}
