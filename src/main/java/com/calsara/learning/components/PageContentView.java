/*
 * Shows a Page as HTML in a WebView. LearningUtil builds the page content, which is placed into a
 * math or plain template and loaded with navigation blocked. Callers set the page and config and
 * then call render(); the constructor's own render() call finds no page and loads nothing. Script
 * calls through the "js" bridge record the selected paragraph, mark rendering as started and make
 * the view visible, or report an error and re-render. Text-selection menus use only the callback
 * given to setActionModeCallback, and a touch flag can switch off touch handling.
 */
package com.calsara.learning.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsara.learning.callbacks.selection.SelectionMenuActionCallback;
import com.calsara.learning.callbacks.selection.TextSelectionMenuCallback;
import com.calsara.learning.client.CommonsClient;
import com.calsara.learning.model.Page;
import com.calsara.learning.util.ContentFormatter;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.WebViewInterceptor;
import com.calsara.learning.util.WebViewUtils;
import com.x5.template.Chunk;
import com.x5.template.Theme;
import com.x5.template.providers.AndroidTemplates;

import java.io.File;

@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
public class PageContentView extends WebView {


    // Template parameter names for the text CSS class and the font-size style.
    private static final String TEXT_CLASS = "text_class";
    private static final String STYLE = "style";
    private String mConfig;
    private Page page;

    // While null, both startActionMode overrides return null, so no selection menu starts.
    private ActionMode.Callback actionModeCallback=null;
    // Set from the page script through setParagraph; stays -1 until the script reports a
    // paragraph.
    private volatile int selectedParagraphNo = -1;

    private boolean isTouchDisabled=false;

    // Written by onStart on the bridge thread and read through isRenderingStarted, hence volatile.
    private volatile boolean renderingStarted=false;


    // Adds a caller-provided bridge object next to the built-in "js" interface.
    @SuppressLint("JavascriptInterface")
    public void setJavascriptInterface(Object object, String name){
        addJavascriptInterface(object,name);
    }


	public PageContentView(Context context, AttributeSet attrs) {

		super(context, attrs);

		File cache = context.getCacheDir();

		if (!cache.exists()) {
			Log.d("PageContentView", "cache directory does not exist : " + cache.getAbsolutePath());
			Log.d("PageContentView", "isCacheDir created? " + cache.mkdirs());
		}
		getSettings().setAppCacheEnabled(true);
		getSettings().setAppCachePath(cache.getAbsolutePath());
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		getSettings().setLoadWithOverviewMode(true);
		getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) getSettings().setAllowFileAccessFromFileURLs(false);
		getSettings().setUseWideViewPort(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setDisplayZoomControls(false);
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);


		addJavascriptInterface(new PageJavaScriptInterface(),"js");

		getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.97 Safari/537.36");

		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(0);
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		setScrollbarFadingEnabled(true);
		setHorizontalScrollBarEnabled(true);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			PageContentView.this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}else{
			PageContentView.this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

        setWebViewClient(new WebViewInterceptor(getContext()));
        // Clearing the cache, including disk files, before the first load keeps stale resources
        // from being shown.
        clearCache(true);
        render();


	}
	

	// Builds a template chunk from the same math or plain test that getTemplateFile uses.
	private Chunk getChunk(){
		String key = LearningUtil.hasFormula(page)? "page_template_math": "page_template";
		AndroidTemplates loader = new AndroidTemplates(getContext());
		Theme theme = new Theme(loader);
		Chunk chunk = theme.makeChunk(key);
		return chunk;
	}
	private String getTemplateFile(){

		return LearningUtil.hasFormula(page)? "page_template_math.chtml" : "page_template.chtml";
	}
	
	// Each render rebuilds the HTML from the current page, config and user text settings.
	private void loadData(){

		String content = LearningUtil.getPageHtml(getContext(),page);
		ContentFormatter chunk = new ContentFormatter(getContext());
		chunk.addParam("config", mConfig);
		chunk.addParam(TEXT_CLASS,LearningUtil.getCssClassForText(getContext()));
		chunk.addParam("page_content",content);
		chunk.addParam(STYLE, LearningUtil.getFontSizeStyle(getContext()));

		// The template file is chosen by whether the page contains a formula, which keeps it
		// aligned with getChunk.
		String html = chunk.parse(getTemplateFile());
		// Every render installs a new chrome client and a new WebViewClient. The latter replaces
		// the interceptor and any client set by setActionModeCallback, so it draws the marks too.
		setWebChromeClient(new WebViewUtils.MyChrome(getContext()));
		// blocks all navigation away from the rendered page
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The stored callback is cast here, so any callback set through
				// setActionModeCallback must be a TextSelectionMenuCallback.
				if (actionModeCallback != null)
					((TextSelectionMenuCallback) actionModeCallback).getActionCallback().convertTextToMarked(view);
			}
		});
        loadDataWithBaseURL( null, html, "text/html", "utf-8", "about:blank");
	}

    public void config(String mConfig) {
		this.mConfig = mConfig;
    	
    }

	// Does nothing until setPage has supplied a page.
	public void render(){
		if( page !=null){
			loadData();
		}
	}

	public void setPage(Page page) {
		this.page = page;
	}


    class PageJavaScriptInterface {


        /**
         * Runs on the WebView's bridge thread, which is why the field it writes is volatile.
         */
        @JavascriptInterface
        public void setParagraph(int total) {


            selectedParagraphNo = total;
        }

        /**
         * Called by the page script when rendering begins; view changes are posted to the main
         * looper because bridge calls do not arrive on the UI thread.
         */
        @JavascriptInterface
        public void onStart() {
			renderingStarted = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {

					PageContentView.this.setVisibility(View.VISIBLE);
				}
			});

            // Sends a broadcast so other components can remove their loading mask.
            LearningUtil.broadCastUnMaskAction(getContext());
        }


        /**
         * Reports the script's error text and then rebuilds the page on the main thread, clearing
         * the cache first so the reload does not reuse the failed resources.
         */
        @JavascriptInterface
        public void reload(String srt) {
            new CommonsClient(getContext()).postError(srt,null);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    clearCache(true);
                    render();
                }
            });
        }


    }


    // The callback passed in is ignored, so selection menus always use the stored callback and
    // never the system default.
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        if (actionModeCallback==null)
            return null;
        ViewParent parent = getParent();
        if (parent == null) {
            return null;
        }

        return parent.startActionModeForChild(this, actionModeCallback);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        if (actionModeCallback==null)
            return null;

        final ViewParent parent = getParent();
        if (parent == null) {
            return null;
        }
        // The type-aware startActionModeForChild exists only from API 23, so older versions fall
        // back to the two-argument form.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
            return parent.startActionModeForChild(this, actionModeCallback, type);
        } else {
            return parent.startActionModeForChild(this, actionModeCallback);
        }

    }

    // The client installed here is replaced by the next loadData call, whose own client also marks
    // text when actionModeCallback is set.
    public void setActionModeCallback(final ActionMode.Callback callback) {
        actionModeCallback =  callback;

        setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {

                SelectionMenuActionCallback call = ((TextSelectionMenuCallback)callback).getActionCallback();
                // Errors while marking text are discarded so a failure does not escape
                // onPageFinished.
                try {
                    call.convertTextToMarked(view);
                } catch (Exception ex) {

                }

            }
        });

    }


    // Returning false while disabled means this view does not handle the touch.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTouchDisabled)
            return false;
        // Only the initial press claims the gesture from the parent; later moves keep that claim
        // until an over-scroll releases it.
        if (event.getAction() == MotionEvent.ACTION_DOWN ) {

            getParent().requestDisallowInterceptTouchEvent(true);

        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Any over-scroll hands gesture interception back to the parent, whether or not scrolling
        // was clamped.
        if (getParent()!=null ) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    public int getSelectedParagraphNo() {
        return selectedParagraphNo;
    }

	// True once the page script has called onStart for any load.
	public boolean isRenderingStarted() {
		return renderingStarted;
	}

	public void setTouchDisabled(boolean touchDisabled) {
        isTouchDisabled = touchDisabled;
    }
}
