/*
 * Carries the result of a widget's data load, with response code, body, widget name, action and
 * error flag, and converts it to and from an Android Bundle using string keys.
 */
package com.calsara.learning.widgets;

import android.os.Bundle;

public class WidgetResponse {
	private int respCode;
	private String data;
	private WidgetName widgetName;
	private WidgetAction widgetAct;
	private boolean hasError;
	
	public int getRespCode() {
		return respCode;
	}
	public void setRespCode(int respCode) {
		this.respCode = respCode;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public WidgetName getWidgetName() {
		return widgetName;
	}
	public void setWidgetName(WidgetName widgetName) {
		this.widgetName = widgetName;
	}
	public WidgetAction getWidgetAction() {
		return widgetAct;
	}
	public void setWidgetAction(WidgetAction widgetAct) {
		this.widgetAct = widgetAct;
	}
	public boolean hasError() {
		return hasError;
	}
	public void setHasError(boolean hasError) {
		this.hasError = hasError;
	}

    /**
     * Enums are stored by name so the Bundle holds only primitives and strings; widgetName must be
     * set, while a null action is stored as DEFAULT.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("respCode", respCode);
        bundle.putBoolean("hasError", hasError);
        bundle.putString("data", data);
        bundle.putString("widgetName", widgetName.name());
        if (widgetAct != null) {
            bundle.putString("widgetAction", widgetAct.name());
        } else {
            bundle.putString("widgetAction", WidgetAction.DEFAULT.toString());
        }
        return bundle;
    }

    /**
     * Reverses getBundle with the same keys; valueOf throws if a stored name matches no constant
     * or its key is missing.
     */
    public static WidgetResponse getWidgetResponse(Bundle bundle) {
        WidgetResponse wr = new WidgetResponse();
        wr.setData(bundle.getString("data"));
        wr.setHasError(bundle.getBoolean("hasError"));
        wr.setRespCode(bundle.getInt("respCode"));
        wr.setWidgetName(WidgetName.valueOf(bundle.getString("widgetName")));
        wr.setWidgetAction(WidgetAction.valueOf(bundle.getString("widgetAction")));
        return wr;
    }
}
