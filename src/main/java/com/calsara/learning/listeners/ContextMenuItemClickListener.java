/*
 * Callback run when an entry of a context menu is tapped, given the tapped view.
 */
package com.calsara.learning.listeners;

import android.view.View;

public interface ContextMenuItemClickListener {

    void onMenuClick(View view);
}
