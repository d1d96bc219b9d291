/*
 * Base for widgets that fetch data over HTTP and render it into a container view. The full
 * constructor needs the host fragment to implement WidgetContainer and asks it for the container
 * matching the widget's name and action. The two-argument constructor leaves the token, action,
 * fragment and container null. loadData sends a GET to getDataURL with the token as the
 * Authorization header, and renderWidget passes the response text to the subclass's _renderWidget.
 */
package com.calsara.learning.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.http.LearningHttpClient;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.Map;

public abstract class AbstractWidget implements Widget {

    protected Context context;

    private ViewGroup containerView;

    private WidgetName widgetName;

    protected WidgetAction widgetAction;

    protected String authToken;

    protected BaseFragment fragment;

    AbstractWidget(Context context, WidgetName widgetName, String authToken, WidgetAction widgetAction, BaseFragment fragment) {
        this.widgetName = widgetName;
        this.widgetAction = widgetAction;
        this.context = context;
        this.authToken = authToken;
        this.fragment = fragment;
        // Casting throws ClassCastException if the fragment does not implement WidgetContainer.
        WidgetContainer widgetContainer = (WidgetContainer) fragment;
        // Subclass constructors can only look up their views after this call has filled in the
        // container.
        containerView = widgetContainer.getContainerView(widgetName,widgetAction);

    }
    public AbstractWidget(Context context, WidgetName widgetName) {
        this.context = context;
        this.widgetName = widgetName;
    }

    @Override
    public WidgetName getWidgetName() {
        return widgetName;
    }

    @Override
    public WidgetAction getWidgetAction() {
        return widgetAction;
    }

    @Override
    public void loadData(AsyncHttpResponseHandler responseHandler) {

        NameValuePair authHeader = new BasicNameValuePair("Authorization",authToken);
        // getDataURL returns null unless a subclass overrides it.
        String url = getDataURL();

        LearningHttpClient.getLearningHttpClient().get(context,url,null,new NameValuePair[]{authHeader},responseHandler);
    }

    @Override
    public void loadData(AsyncHttpResponseHandler responseHandler, Map<String, Object> widgetDataMap){}

    @Override
    public void renderWidget(String s) {
        _renderWidget(s);
    }

    @Override
    public WidgetContainer getWidgetContainer() {
        return (WidgetContainer) this.fragment;
    }

    protected ViewGroup getContainerView(){
        return containerView;
    }

    abstract void _renderWidget(String s);

    abstract void modifyComponentsVisibility(Activity activity, int visibility);

    public String getDataURL(){
        return null;
    }
}
