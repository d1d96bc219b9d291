/*
 * Renders a single text string as HTML in a WebView, using a math template when
 * LearningUtil.hasFormula reports a formula in the text. Callers set the text, config and CSS
 * values through the setters and then call render(), which fills a ContentFormatter with those
 * values and loads the parsed template. The constructor configures the WebView and calls render()
 * before any text has been set. Touch handling claims gestures from the parent until the content
 * hits a scroll edge. The page reaches Java through a bridge object registered as "js".
 */
package com.calsara.learning.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calsara.learning.client.CommonsClient;
import com.calsara.learning.util.ContentFormatter;
import com.calsara.learning.util.LearningUtil;
import com.x5.template.Chunk;
import com.x5.template.Theme;
import com.x5.template.providers.AndroidTemplates;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class ExtMathView extends WebView {
	/**
	 * Text placed into the template's "formula" parameter; render() loads nothing while it is
	 * null.
	 */
	private String mText;
	private String mConfig;
	private static final String CSS_CLASS_PLACEHOLDER = "cssClass";
	private static final String CSS_STYPLE_PLACEHOLDER = "cssStyle";
	/**
	 * Filled into the template's cssClass parameter on each load.
	 */
	private String cssClassValue;
	private String cssStyleValue;

	public ExtMathView(Context context, AttributeSet attrs) {

		super(context, attrs);
		// The cache directory is created if missing so the app cache path set below points at an
		// existing folder.
		File cache = context.getCacheDir();

		if (!cache.exists()) {
			Log.d("ExtMathView", "cache directory does not exist : " + cache.getAbsolutePath());
			Log.d("ExtMathView", "isCacheDir created? " + cache.mkdirs());
		}
		getSettings().setAppCacheEnabled(true);
		getSettings().setAppCachePath(cache.getAbsolutePath());
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		getSettings().setLoadWithOverviewMode(true);
		getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) getSettings().setAllowFileAccessFromFileURLs(false);
		getSettings().setUseWideViewPort(true);
		getSettings().setAllowFileAccess(true);

		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Pages loaded into this view can call window.js.reload(...) to reach
		// PageJavaScriptInterface.
		addJavascriptInterface(new PageJavaScriptInterface(),"js");

		getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.97 Safari/537.36");

		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(0);
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		setScrollbarFadingEnabled(true);
		setHorizontalScrollBarEnabled(true);
		getSettings().setSupportZoom(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setDisplayZoomControls(false);

		setLongClickable(false);

		// Returning true marks every long press as handled.
		setOnLongClickListener(new android.view.View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ExtMathView.this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}else{
			ExtMathView.this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// setText has not run yet at this point, so mText is null and this call loads nothing;
		// content appears only after setText followed by render().
		render();
	}

	private Chunk getChunk(){
		String key = LearningUtil.hasFormula(mText)? "text_template_math": "text_template";
		AndroidTemplates loader = new AndroidTemplates(getContext());
		Theme theme = new Theme(loader);
		Chunk chunk = theme.makeChunk(key);
		return chunk;
	}
	/**
	 * The file name must match the template chosen for the same text, so both this method and
	 * getChunk use the same hasFormula test.
	 */
	private String getTempalteFile(){
		return LearningUtil.hasFormula(mText)? "text_template_math.chtml" : "text_template.chtml";
	}
	
	public void setText(String text) {
		mText = text;
	}

	public void render(){
		if( mText!=null){
			loadData();
		}
	}
	
	/**
	 * Each call builds a fresh formatter from the current fields, so setter changes appear only
	 * after the next render().
	 */
	private void loadData()
	{
		ContentFormatter chunk = new ContentFormatter(getContext());
		chunk.addParam("formula",mText);
		chunk.addParam("config", mConfig);
		chunk.addParam(CSS_CLASS_PLACEHOLDER, cssClassValue);
		// The caller's style and the user's font-size style are joined with ";" into one CSS
		// declaration list.
		chunk.addParam(CSS_STYPLE_PLACEHOLDER, cssStyleValue + ";" + LearningUtil.getFontSizeStyle(getContext()));


		String html = chunk.parse(getTempalteFile());
		// The HTML is loaded with no base URL and "about:blank" as the history URL.
		loadDataWithBaseURL( null, html, "text/html", "utf-8", "about:blank");
	}
	
	public String getText() {
		return mText;
	}

	/**
	 * On a press or drag the parent is told not to intercept, so this view gets the gesture,
	 * including scrolls inside the formula.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE){
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// When scrolling is clamped at an edge, the parent may intercept again and take over the
		// gesture.
		if (clampedY || clampedX) {
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	public void setCssClassValue(String cssClassValue) {
		this.cssClassValue = cssClassValue;
	}

	public void setCssStyleValue(String cssStyleValue) {
		this.cssStyleValue = cssStyleValue;
	}

	/**
	 * reload only sends the received string to CommonsClient.postError; unlike PageContentView's
	 * version, it does not re-render.
	 */
	class PageJavaScriptInterface {

		@JavascriptInterface
		public void reload(String srt) {
			new CommonsClient(getContext()).postError(srt,null);
		}


	}




	/**
	 * Stored value is passed as the template's "config" parameter on the next render().
	 */
	public void config(String mConfig) {
		this.mConfig = mConfig;
	}
}
