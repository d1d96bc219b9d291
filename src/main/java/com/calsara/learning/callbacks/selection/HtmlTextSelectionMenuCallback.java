/*
 * Handles marking inside a web view page that shows several paragraphs. One paragraph callback is
 * made per paragraph, in page order. A menu click or a redraw goes to the callback the web view
 * reports as selected, with its 1-based number turned into a list index. A paragraph callback
 * covers the whole paragraph when it contains a formula. Otherwise it reads the selected text
 * through JavaScript and locates it in the paragraph content. It then merges the range, posts it,
 * and redraws by passing highlighted HTML to page script.
 */
package com.calsara.learning.callbacks.selection;

import android.content.Context;
import android.os.Build;
import android.util.Pair;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;

import com.calsara.learning.R;
import com.calsara.learning.components.PageContentView;
import com.calsara.learning.model.Page;
import com.calsara.learning.model.Paragraph;
import com.calsara.learning.model.UserTextMarker;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HtmlTextSelectionMenuCallback implements SelectionMenuActionCallback {
    private Context context;
    private PageContentView webView;
    /**
     * Indexed in the order of page.getParagraphs(), which lets paragraph number n map to index n -
     * 1.
     */
    private List<SelectionMenuActionCallback> callbacks;
    /**
     * evaluateJavascript hands this result back JSON-encoded, which is why it is read as JSON
     * later.
     */
    private static final String SELECTION_TEXT_FUNCTION = "(function(){\n" +
            " if (typeof window.getSelection != \"undefined\") {\n" +
            "  var sel = window.getSelection(); \n" +
            " } \n" +
            " return sel.toString() \n" +
            " })()";

    public HtmlTextSelectionMenuCallback(Context context, PageContentView webView, int chapterId, int pageNo, Page page) {
        this.context = context;
        this.webView = webView;
        callbacks = new ArrayList<SelectionMenuActionCallback>();
        for (Paragraph paragraph : page.getParagraphs()) {
            // Every paragraph callback gets the same chapterId and pageNo, and each one keeps its own
            // marker set.
            callbacks.add(new ParagraphTextSelectionMenuCallback(context, webView, chapterId, pageNo, paragraph));
        }
    }

    /**
     * Returns true for every item, so items other than mark are consumed without effect.
     */
    @Override
    public boolean onMenuItemClick(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.markId:
                int paragraphNo = webView.getSelectedParagraphNo();
                //webview paragraph indexing starts from 1 whereas we have list based indexing from 0
                // -1 means no paragraph is selected, so nothing is marked.
                if (paragraphNo != -1) {
                    // Example: with paragraph 3 selected in the web view, the callback at index 2
                    // is called.
                    callbacks.get(paragraphNo - 1).onMenuItemClick(mode, item);
                }
                // The action mode is closed even when no paragraph was selected.
                mode.finish();
                break;
        }
        return true;
    }

    /**
     * Redraws only the selected paragraph when there is one, otherwise each paragraph in turn.
     */
    @Override
    public void convertTextToMarked(View view) {
        int paragraphNo = webView.getSelectedParagraphNo();
        if (paragraphNo != -1) {//web view paragraph is indexed from 1
            callbacks.get(paragraphNo - 1).convertTextToMarked(view);
        } else {
            for (SelectionMenuActionCallback callback : callbacks) {
                callback.convertTextToMarked(view);
            }
        }
    }


    /**
     * A non-static inner class, so it uses the outer webView to run script for its own paragraph.
     */
    class ParagraphTextSelectionMenuCallback extends BaseTextMarkActionCallback {

        private static final String START_COLOR_TAG = "<span class=\"highlight\">";
        private static final String END_COLOR_TAG = "</span>";

        public ParagraphTextSelectionMenuCallback(Context context, View view, int chapterId, int pageNo, Paragraph paragraph) {
            super(context, view, chapterId, pageNo, paragraph);
        }

        @Override
        public boolean onMenuItemClick(ActionMode mode, MenuItem item) {
            // A paragraph with a formula is marked whole, from 0 to its content length, and only
            // once. If it already has markers, the click does nothing and nothing is posted.
            if (LearningUtil.hasFormula(paragraph.getContent())) {
                if (markedChapterText.getUserTextMarkerSet() == null) {
                    addBoundary(0, paragraph.getContent().length());
                    post();
                }
            } else {
                //get selected text from html
                if (Build.VERSION.SDK_INT >= 19) {
                    // Call javascript Function
                    webView.evaluateJavascript(SELECTION_TEXT_FUNCTION, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String text) {
                            text = removeQuotes(text);
                            // The selected text is located by its first occurrence in the content.
                            // Example: in "a cat and a cat", selecting either cat gives start 2
                            // and end 5.
                            int markedStart = paragraph.getContent().indexOf(text);
                            // If the selected text is not found in the content, no mark is made
                            // and nothing is posted.
                            if (markedStart != -1) {
                                int markedEnd = markedStart + text.length();
                                boolean markedTextSuccess = addBoundary(markedStart, markedEnd);
                                if (markedTextSuccess) {
                                    post();
                                }
                            }
                        }
                        // A JSON string is read as JSON, so its escape sequences become the
                        // characters they stand for.
                        private String removeQuotes(String text){
                            // Only a quoted result is parsed; anything else is used unchanged.
                            if(text.startsWith("\"") && text.endsWith("\"")){
                                return JsonUtils.fromJson(text, String.class);
                            }
                            return text;
                        }
                    });
                } else {
                    // ask the page to hand the selected text back through the js callback
                    webView.loadUrl("javascript:js.callback(window.getSelection().toString())");
                }
            }
            // Returns true whether or not a mark was made, since on the script path the outcome is
            // known only later.
            return true;
        }

        @Override
        public void convertTextToMarked(View view) {
            if (markedChapterText.getUserTextMarkerSet() != null) {
                if (LearningUtil.hasFormula(paragraph.getContent())) {
                    //paragraphs with formulas are marked all at once
                    webView.loadUrl("javascript:markAll(" + paragraph.getParagraphNo() + ")");
                } else {
                    Set<UserTextMarker> markerList = markedChapterText.getUserTextMarkerSet();
                    if (markerList == null) return;
                    // Marker indexes are offsets into the paragraph content, the same string the
                    // addBoundary ranges were found in, so the HTML is built from it and not from
                    // the rendered page.
                    String text = paragraph.getContent();
                    StringBuilder markedText = new StringBuilder();
                    int start = 0;
                    for (UserTextMarker marker : markerList) {
                        Pair<Integer, Integer> pair = marker.getMarkedIndex();
                        if (start > pair.first) {//marker is overlapping another one, ignore it
                            continue;
                        }
                        String unmarkedText = text.substring(start , pair.first);
                        if(!LearningUtil.isEmpty(unmarkedText)) {
                            markedText.append(unmarkedText);
                        }
                        String markString = text.substring(pair.first, pair.second);
                        markedText.append(START_COLOR_TAG);
                        markedText.append(markString);
                        markedText.append(END_COLOR_TAG);
                        start = pair.second;
                    }

                    if (start <= text.length()) {
                        markedText.append(text.substring(start));
                    }
                    // escape the html so it stays inside the single quoted javascript string
                    String escapedText = markedText.toString().replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                   // Backslashes are replaced first so the ones added for quotes and line breaks
                   // are not doubled. For example, it's becomes it\'s and a line break becomes \n.
                   webView.loadUrl("javascript:markHtml("+paragraph.getParagraphNo()+",'"+escapedText+"')");
                }
            }
        }
    }
}
