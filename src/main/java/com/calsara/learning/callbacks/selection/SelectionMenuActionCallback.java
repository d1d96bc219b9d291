/*
 * Common contract for selection menu handlers: react to a menu item on the text selection action
 * mode, and redraw a view with its marks.
 */
package com.calsara.learning.callbacks.selection;

import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;

public interface SelectionMenuActionCallback {
    boolean onMenuItemClick(ActionMode mode, MenuItem item);
    void convertTextToMarked(View view);

    enum MARKER {
        MARK,
        UNDERLINE
    }
}
