/*
 * Holds one menu entry: a menu id, a value id, a drawable icon resource, a display name, an
 * enabled flag and a multi-select flag. Equality and hashing use menuId alone. Two entries with
 * the same menuId therefore count as the same item in sets and maps, even when their other fields
 * differ.
 */
package com.calsara.learning.model;

import androidx.annotation.DrawableRes;

public class MenuModel {
    private int menuId;
    private int valueId;
    @DrawableRes private int iconId;
    private String name;
    private boolean enabled;
    private boolean isMultiSelect;

    /**
     * Delegates to the five-argument constructor and then sets isMultiSelect, which is otherwise
     * left at false.
     */
    public MenuModel(int menuId, int valueId, @DrawableRes int iconId, String name, boolean defaultEnabled, boolean isMultiSelect) {
        this(menuId, valueId, iconId, name, defaultEnabled);
        this.isMultiSelect = isMultiSelect;
    }

    public MenuModel(int menuId, int valueId, @DrawableRes int iconId, String name, boolean defaultEnabled) {
        this.menuId = menuId;
        this.valueId = valueId;
        this.iconId = iconId;
        this.name = name;
        // defaultEnabled only gives the starting state; setEnabled can change it later.
        this.enabled = defaultEnabled;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public int getValueId() {
        return valueId;
    }

    public void setValueId(int valueId) {
        this.valueId = valueId;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int hashCode() {
        // Uses menuId alone, matching equals. For example, menuId 3 gives 3.
        return menuId;
    }

    public boolean isMultiSelect() {
        return isMultiSelect;
    }

    @Override
    public boolean equals(Object obj) {
        MenuModel model = (MenuModel)obj;
        // Compares menuId only; for example, two entries with menuId 3 and different names are
        // equal.
        return menuId == model.menuId;
    }
}
