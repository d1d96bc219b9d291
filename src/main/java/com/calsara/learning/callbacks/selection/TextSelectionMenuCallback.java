/*
 * Bridges Android's text selection action mode to a SelectionMenuActionCallback. It inflates the
 * given menu resource when the mode starts and forwards each item click to that callback.
 */
package com.calsara.learning.callbacks.selection;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class TextSelectionMenuCallback implements android.view.ActionMode.Callback {

    private SelectionMenuActionCallback actionCallback;
    private int menuResId;
    public TextSelectionMenuCallback(int menuResId, SelectionMenuActionCallback actionCallback){
        this.actionCallback = actionCallback;
        this.menuResId = menuResId;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Clearing first leaves only the items from menuResId in the menu.
        menu.clear();
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(menuResId, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return actionCallback.onMenuItemClick(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    public SelectionMenuActionCallback getActionCallback() {
        return actionCallback;
    }
}
