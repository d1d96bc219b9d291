/*
 * Marks text in a plain TextView. The mark item takes the view's selection range and merges it
 * through addBoundary, then redraws every marker as HTML in the view. On success it posts the
 * markers to the user content service.
 */
package com.calsara.learning.callbacks.selection;

import android.content.Context;
import android.os.Build;
import android.text.Spanned;
import android.util.Pair;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.calsara.learning.R;
import com.calsara.learning.model.Paragraph;
import com.calsara.learning.model.UserTextMarker;
import com.calsara.learning.util.LearningUtil;

import java.util.Set;

public class ChapterTextMarkActionCallback extends BaseTextMarkActionCallback {
    private TextView view;
    private Paragraph paragraph;

    private static final String START_UNDERLINE_TAG = "<span><u>";
    private static final String END_U_TAG = "</u>";
    private static final String START_COLOR_TAG = "<span style=\"background-color:yellow\">";
    private static final String START_FONT_TAG = "<font color=\"#DB15CE\">";

    private static final String END_TAG = "</span>";
    private static final String END_FONT_TAG = "</font>";

    public ChapterTextMarkActionCallback(Context context, TextView view, int chapterId, int pageNo, Paragraph paragraph) {
        super(context, view, chapterId, pageNo, paragraph);
        this.view = view;
    }

    /**
     * Only the mark item is handled, and any other item returns false. The action mode is finished
     * before posting, and nothing is posted when the selection added no new mark.
     */
    @Override
    public boolean onMenuItemClick(ActionMode mode, MenuItem item) {
        boolean markTextSuccess = false;
        switch (item.getItemId()) {
            case R.id.markId:
                markTextSuccess = markText(view, MARKER.MARK);
                break;
            default:
                return false;
        }
        mode.finish();
        if (markTextSuccess) {
            post();
        }
        return true;
    }

    private boolean markText(TextView view, MARKER marker) {
        return addBoundary(view.getSelectionStart(), view.getSelectionEnd());
    }

    /**
     * Rebuilds the view's text as HTML, wrapping each marker's range, end exclusive, in the start
     * and end tags. Example: text abcdefghij with markers [2,4] and [6,8] gives ab, tagged cd, ef,
     * tagged gh, then ij.
     */
    @Override
    public void convertTextToMarked(View view) {
        String startTag = getStartTag();
        String endTag = getEndTag();
        Set<UserTextMarker> markerList = markedChapterText.getUserTextMarkerSet();
        if (markerList == null) return;
        TextView textView = (TextView) view;
        // The text is read from the view as a plain string, so tags from an earlier pass are gone
        // and only their characters remain.
        String text = getText(textView);
        StringBuilder markedText = new StringBuilder();
        int start = 0;
        for (UserTextMarker marker : markerList) {
            Pair<Integer, Integer> pair = marker.getMarkedIndex();
            // The skip relies on markers arriving in ascending start order. A marker starting
            // before the end of the previous one is left out of the drawing but stays in the set.
            if (start > pair.first) {//ignore this marker as it is overlapping with an already processed one
                continue;
            }
            String unmarkedText = text.substring(start , pair.first);
            if(!LearningUtil.isEmpty(unmarkedText)) {
                markedText.append(unmarkedText);
            }
            String markString = text.substring(pair.first, pair.second);
            markedText.append(startTag);
            markedText.append(markString);
            markedText.append(endTag);
            start = pair.second;
        }

        if (start <= text.length()) {
            markedText.append(text.substring(start));
        }
        Spanned markedTextSpanned = LearningUtil.fromHtml(markedText.toString());
        textView.setText(markedTextSpanned);
    }

    private String getText(TextView textView) {
        String text = "";
        if (textView.getText() instanceof Spanned) {
            text = ((Spanned) textView.getText()).toString();
        } else {
            text = textView.getText().toString();
        }
        return text;
    }

    /**
     * API 24 and later get a yellow background span; earlier versions get a coloured font tag
     * instead.
     */
    private String getStartTag() {
        if (Build.VERSION.SDK_INT >= 24) {
            return START_COLOR_TAG;
        }
        return START_FONT_TAG;
    }

    private String getEndTag() {
        if (Build.VERSION.SDK_INT >= 24) {
            return END_TAG;
        }
        return END_FONT_TAG;
    }
}
