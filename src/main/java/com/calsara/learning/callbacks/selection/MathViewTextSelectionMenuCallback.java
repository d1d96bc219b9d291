/*
 * Marks a paragraph shown in a WebView as a whole. The mark-all item adds one boundary spanning
 * the entire paragraph content, posts it, and redraws through the page's mark script.
 */
package com.calsara.learning.callbacks.selection;

import android.content.Context;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.calsara.learning.R;
import com.calsara.learning.model.Paragraph;

public class MathViewTextSelectionMenuCallback extends BaseTextMarkActionCallback {
    public MathViewTextSelectionMenuCallback(Context context, WebView view, int chapterId, int pageNo, Paragraph paragraph) {
        super(context, view, chapterId, pageNo, paragraph);
    }

    @Override
    public boolean onMenuItemClick(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.markAllId:
                createBoundary();
                post();
                mode.finish();
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * A boundary is added only when the paragraph has no markers yet, so repeat clicks leave one
     * whole-paragraph mark, though post still runs on each click.
     */
    private void createBoundary(){
        if(markedChapterText.getUserTextMarkerSet() == null) {
            addBoundary(0, paragraph.getContent().length());
        }
    }

    /**
     * Draws nothing until a marker exists.
     */
    @Override
    public void convertTextToMarked(View view) {
        if(markedChapterText.getUserTextMarkerSet() != null) {
            WebView webView = (WebView) view;
            webView.loadUrl("javascript:mark()");
        }
    }
}
