/*
 * Shows a user's revision material as HTML inside a WebView, in one of three modes: the titbits
 * list, the chapter markers list, or a single chapter marker. Callers set the content with the
 * setters, choose a RevisionType, optionally pass a config string, and then call render().
 * loadData() picks a template for the type and builds the title and body HTML. It passes these,
 * with size-based CSS classes and a font style, to ContentFormatter and loads the result. The
 * revision type must be set before render(), because the template, title and content switches all
 * read it. The touch overrides keep the parent from intercepting drags until scrolling hits an
 * edge.
 */
package com.calsara.learning.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calsara.learning.R;
import com.calsara.learning.enums.RevisionType;
import com.calsara.learning.model.UserChapterMarkedText;
import com.calsara.learning.model.UserTitbits;
import com.calsara.learning.util.ContentFormatter;
import com.calsara.learning.util.LearningUtil;

import java.io.File;
import java.util.List;

public class RevisionView extends WebView {
	private static final String TEXT_CLASS = "text_class";
	private static final String TITLE_CLASS = "title_class";
	private static final String TITLE = "title";
	private static final String PAGE_CONTENT = "page_content";
	private static final String STYLE = "style";

	/**
	 * Card for one titbit: the first %s is the chapter concept, shown as a red heading, and the
	 * second is the description after replaceUnicodeChars.
	 */
	private static final String TITBIT_HTML = "<div class=\"card gap padding-4\">"
			+ "<div style=\"color:#DE6262\">%s</div><hr/><div>%s</div></div>";
	
	/**
	 * Used for a single marker: only the id (%d, in the ch_rev_ element id) and the text (%s) are
	 * filled in, so String.format ignores the two extra arguments getChapterMarkerHtml passes, and
	 * no remove icon is drawn.
	 */
	private static final String DIV_SINGLE_HTML = "<div class=\"gap card-nb\" id=\"ch_rev_%d\">%s</div>";
	/**
	 * Used for each marker in a list: the first %d forms the element id and the %s holds the text.
	 * The last two %d values go to the page's unmarkChaRevContent handler when the remove icon is
	 * tapped. For marker id 7 in chapter 3 this gives id="ch_rev_7" and unmarkChaRevContent(7, 3).
	 */
	private static final String DIV_HTML = "<div class=\"card gap padding-4\" id=\"ch_rev_%d\">"
			+ "%s"
			+ "<div>"
			+ "<img class=\"del_img\" src=\"file:///android_res/drawable/n_remove.png\" onClick=\"unmarkChaRevContent(%d, %d)\"/>"
			+ "</div>"
			+ "</div>";
	
	/**
	 * Passed to the template as the config parameter; set through config().
	 */
	private String mConfig;
	private List<UserTitbits> titbits;
	private List<UserChapterMarkedText> chapterMarkers;
	/**
	 * Read only when chapterMarkers is null or empty.
	 */
	private UserChapterMarkedText chapterMarker;
	
	private RevisionType revisionType;

	public RevisionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		File cacheDir = context.getCacheDir();
		// The result of mkdirs is only logged; if it fails, construction still continues.
		if (!cacheDir.exists()) {
			Log.d("RevisionView", "cache directory does not exist : "+cacheDir.getAbsolutePath());
			Log.d("RevisionView", "isCacheDir created? "+cacheDir.mkdirs());
		}
		getSettings().setAppCacheEnabled(true);
		getSettings().setAppCachePath(cacheDir.getAbsolutePath());
		// Even with the app cache path set, LOAD_NO_CACHE makes every load fetch resources fresh
		// instead of reusing cached copies.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= 16) {
			getSettings().setAllowFileAccessFromFileURLs(true);
		}
		getSettings().setUseWideViewPort(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(Color.TRANSPARENT);
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		setScrollbarFadingEnabled(true);
        setHorizontalScrollBarEnabled(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        
        //Prevent Long Click
        setLongClickable(false);
		// Returning true consumes the long press, so the WebView's default long-press action, such
		// as starting text selection, never runs.
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
			
		});
		
		//Hardware layer from KitKat on, software layer below
        if (Build.VERSION.SDK_INT >= 19) {
        	setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
        	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
	}

	/**
	 * Objects added here are visible to page scripts only from the next page load, so call this
	 * before render().
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("JavascriptInterface")
	public void setJavascriptInterface(Object object, String name) {
		addJavascriptInterface(object, name);
	}

	/**
	 * Rebuilds the whole page from the current fields each time, so call it again after any setter
	 * for the change to show.
	 */
	public void render() {
		loadData();
	}

	/**
	 * Maps the revision type to its template name; a null revisionType makes the switch throw
	 * NullPointerException.
	 */
	private String getTemplateFile() {
		String template = null;
		switch (revisionType) {
		case TITBITS:
			template = "revision_titbits.chtml";
			break;
		case CHAPTERMARKERS:
			template = "revision_chaptermarkers.chtml";
			break;
		case CHAPTERMARKER:
			template = "revision_chaptermarker.chtml";
			break;
		}
		return template;
	}

	/**
	 * The text and title classes share the device size suffix, so a suffix S gives "textS" and
	 * "titleS".
	 */
	private void loadData() {
		String textClass = LearningUtil.getSizeSuffix(getContext());
		ContentFormatter cf = new ContentFormatter(getContext());
		cf.addParam("config", mConfig);
		cf.addParam(TEXT_CLASS, "text" + textClass);
		cf.addParam(TITLE_CLASS, "title" + textClass);
		cf.addParam(TITLE, getPageTitle());
		cf.addParam(PAGE_CONTENT, getPageContent());
		cf.addParam(STYLE, LearningUtil.getFontSizeStyle(getContext()));
		loadDataWithBaseURL(null, cf.parse(getTemplateFile()), "text/html", "utf-8",
				"about:blank");
	}
	
	/**
	 * On press and move, asks the parent not to intercept, so the WebView scrolls the content
	 * itself. onOverScrolled gives control back when an edge is reached.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN ||
				event.getAction() == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * When scrolling is clamped on either axis, the parent may intercept again. Parents check
	 * interception before this view's onTouchEvent, so the parent can take over the gesture on the
	 * next move event.
	 */
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		if(clampedY || clampedX) {
			if (getParent() != null) {
			    getParent().requestDisallowInterceptTouchEvent(false);
			}
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	public void setTitbits(List<UserTitbits> titbits) {
		this.titbits = titbits;
	}
	
	public void setChapterMarkers(List<UserChapterMarkedText> chapterMarkers) {
		this.chapterMarkers = chapterMarkers;		
	}
	
	public void setChapterMarker(UserChapterMarkedText chapterMarker) {
		this.chapterMarker = chapterMarker;		
	}
	
	public void setRevisionType(RevisionType revisionType) {
		this.revisionType = revisionType;
	}
	
	public void config(String config) {
		mConfig = config;
	}
	
	/**
	 * A non-empty list wins over the single marker. If neither is set, the result is just an empty
	 * wrapper div.
	 */
	private String getChapterMarkerHtml() {
		StringBuilder html = new StringBuilder("<div>");
		if(this.chapterMarkers != null && this.chapterMarkers.size() > 0) {
			for(UserChapterMarkedText m: chapterMarkers) {
				html.append(String.format(DIV_HTML, 
						m.getId(),
						LearningUtil.replaceUnicodeChars(m.getMarkedText()),
						m.getId(),
						m.getChapterId()));
			}
		} else if(this.chapterMarker != null) {
			html.append(String.format(DIV_SINGLE_HTML, 
					this.chapterMarker.getId(),
					LearningUtil.replaceUnicodeChars(this.chapterMarker.getMarkedText()),
					this.chapterMarker.getId(),
					this.chapterMarker.getChapterId()));			
		}
		html.append("</div>");
		return html.toString();
	}
	
	/**
	 * titbits must be non-null before render() in TITBITS mode; an empty list gives an empty
	 * wrapper div.
	 */
	private String getTitbitsHtml() {
		StringBuilder html = new StringBuilder("<div>");
		for(UserTitbits t: titbits) {
			html.append(String.format(TITBIT_HTML, 
					t.getChapterConcept(), 
					LearningUtil.replaceUnicodeChars(t.getDescription())));
		}
		html.append("</div>");
		return html.toString();
	}
	
	/**
	 * CHAPTERMARKER gets an empty title instead of a header string.
	 */
	private String getPageTitle() {
		String title = null;
		switch (revisionType) {
		case TITBITS:
			title = getContext().getString(R.string.titbits_marked_header);
			break;
		case CHAPTERMARKERS:
			title = getContext().getString(R.string.chapter_marked_header);
			break;
		case CHAPTERMARKER:
			title = "";
			break;
		}
		return title;		
	}
	
	/**
	 * Both chapter modes share one builder, which chooses list or single from which field is set,
	 * not from revisionType.
	 */
	private String getPageContent() {
		String content = null;
		switch (revisionType) {
		case TITBITS:
			content = getTitbitsHtml();
			break;
		case CHAPTERMARKERS:
		case CHAPTERMARKER:
			content = getChapterMarkerHtml();
			break;
		}
		return content;
	}
}
