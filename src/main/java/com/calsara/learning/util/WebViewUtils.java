package com.calsara.learning.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Sets up WebViews that play videos or a live class page. MyChrome lets such a page go full
 * screen; WebViewInterceptor is the WebViewClient side.
 */
public class WebViewUtils {

    public static void startLiveWebview(Context context, String url, WebView webView) {
        startLiveWebview(context, url, webView, null);
    }

    /**
     * A null client keeps every page inside the WebView instead of opening a browser.
     */
    public static void startLiveWebview(Context context, String url, WebView webView, WebViewClient webViewClient) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        webView.setWebChromeClient(new MyChrome(context));
        webView.setWebViewClient(webViewClient != null ? webViewClient : new WebViewClient());
        webView.loadUrl(url);
    }

    /**
     * Shows a page's full-screen video over the whole window of the activity behind the context,
     * and puts the window back when the video leaves full screen.
     */
    public static class MyChrome extends WebChromeClient {

        private Context context;
        private View customView;
        private CustomViewCallback customViewCallback;
        private int originalSystemUiVisibility;

        public MyChrome(Context context) {
            this.context = context;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Activity activity = getActivity(context);
            // Without an activity, or with a view already shown, full screen is refused.
            if (activity == null || customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;

            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            originalSystemUiVisibility = decorView.getSystemUiVisibility();
            decorView.addView(customView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            ViewGroup decorView = (ViewGroup) getActivity(context).getWindow().getDecorView();
            decorView.removeView(customView);
            decorView.setSystemUiVisibility(originalSystemUiVisibility);
            customView = null;
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

        private static Activity getActivity(Context context) {
            // Views may hold a themed wrapper around the activity.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }
    }
}
