/*
 * Supplies the ViewGroup a widget draws into, chosen by name and action.
 */
package com.calsara.learning.widgets;

import android.view.ViewGroup;

public interface WidgetContainer {
	public ViewGroup getContainerView(WidgetName wn, WidgetAction act);
}
