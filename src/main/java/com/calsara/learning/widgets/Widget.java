/*
 * Common contract for widgets: load data through an async HTTP handler, with or without
 * parameters, then render the returned string; addAppIntroTarget defaults to doing nothing.
 */
package com.calsara.learning.widgets;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.util.AppIntro;

import java.util.Map;

public interface Widget {
	public void loadData(AsyncHttpResponseHandler responseHandler);
	public void loadData(AsyncHttpResponseHandler responseHandler, Map<String, Object> params);
	public void renderWidget(String widgetData);
	public WidgetName getWidgetName();
	public WidgetAction getWidgetAction();
	public WidgetContainer getWidgetContainer();
    public default void addAppIntroTarget(AppIntro ai) {};
}
