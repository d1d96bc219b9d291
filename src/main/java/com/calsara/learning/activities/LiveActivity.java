/*
 * Shows a live class in a full-screen WebView. onCreate builds the layout, adds a back arrow that
 * finishes the activity, and passes the intent's "url" extra and the view to
 * WebViewUtils.startLiveWebview. The pause, resume and destroy callbacks pass the activity's
 * lifecycle on to that same WebView.
 */
package com.calsara.learning.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calsara.learning.R;
import com.calsara.learning.util.WebViewUtils;

/**
 * Shows the live class page whose "url" came with the join reply, until the user leaves.
 */
public class LiveActivity extends AppCompatActivity {

    /**
     * Set in onCreate and used by every lifecycle callback below.
     */
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        webview = findViewById(R.id.liveWebView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Leaving in any way returns RESULT_OK, so the calling fragment is refreshed
        // (LearningUtil.refreshFragmentOnBackLive).
        setResult(RESULT_OK);

        // getStringExtra gives null when the intent has no "url" extra, and that null is passed on
        // unchanged.
        WebViewUtils.startLiveWebview(this, getIntent().getStringExtra("url"), webview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause pauses the page's extra processing, such as scripts and media, while the
        // activity is not in the foreground.
        webview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            // Destroyed before super.onDestroy, so the view is not used after this point.
            webview.destroy();
        }
        super.onDestroy();
    }
}
