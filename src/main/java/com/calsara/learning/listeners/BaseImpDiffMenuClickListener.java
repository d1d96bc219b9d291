/*
 * Shared state for the mark-toggling menu listeners: the context, the button whose background
 * shows the mark, the OnMark target, and an optional next listener that subclasses call after
 * applying their own change, which forms a chain.
 */
package com.calsara.learning.listeners;

import android.content.Context;
import android.view.View;

import com.calsara.learning.menu.OnMark;

public abstract class BaseImpDiffMenuClickListener implements ContextMenuItemClickListener {

    private Context context;
    private OnMark onMark;
    private View btnMarked;
    /**
     * Optional; while it is null, no further listener is notified.
     */
    private ContextMenuItemClickListener menuItemClickListener;

    public BaseImpDiffMenuClickListener(Context context, View btnMarked, OnMark onMark)
    {
        this.context = context;
        this.btnMarked = btnMarked;
        this.onMark = onMark;
    }

    public void setMenuItemClickListener(ContextMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    public ContextMenuItemClickListener getMenuItemClickListener() {
        return menuItemClickListener;
    }

    public Context getContext() {
        return context;
    }

    public View getBtnMarked() {
        return btnMarked;
    }

    public OnMark getOnMark() {
        return onMark;
    }
}
