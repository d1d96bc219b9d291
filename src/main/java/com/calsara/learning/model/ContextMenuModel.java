package com.calsara.learning.model;

import android.graphics.drawable.Drawable;

import com.calsara.learning.listeners.ContextMenuItemClickListener;

/**
 * One row of a context menu: an icon, a text and what a click does. The id is never set, so it
 * stays 0.
 */
public class ContextMenuModel {
    private long id;

    private Drawable drawable;

    private String text;

    private ContextMenuItemClickListener menuClickListener;

    public ContextMenuModel(Drawable drawable, String text) {
        this.drawable = drawable;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public String getText() {
        return text;
    }

    public ContextMenuItemClickListener getMenuClickListener() {
        return menuClickListener;
    }

    public void setMenuClickListener(ContextMenuItemClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }
}
