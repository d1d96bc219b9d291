/*
 * Records a reader's highlight on one paragraph. A new selection range is merged with the
 * paragraph's existing markers, and the paragraph is redrawn through the subclass's
 * convertTextToMarked. The updated marker set is then stored back on the paragraph as JSON, and
 * post sends it to the user content service. Subclasses decide how the selection range is found
 * and how marks are drawn. They call addBoundary first and post afterwards, because post reads the
 * boundaries that addBoundary left in markedChapterText.
 */
package com.calsara.learning.callbacks.selection;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.UserContentClient;
import com.calsara.learning.model.MarkedChapterText;
import com.calsara.learning.model.Page;
import com.calsara.learning.model.Paragraph;
import com.calsara.learning.model.UserTextMarker;
import com.calsara.learning.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class BaseTextMarkActionCallback implements SelectionMenuActionCallback {
    protected Context context;
    protected View view;
    protected MarkedChapterText markedChapterText;
    protected Page page;
    protected Paragraph paragraph;

    public BaseTextMarkActionCallback(final Context context, final View view, int chapterId, int pageNo, Paragraph paragraph) {
        this.context = context;
        this.view = view;
        this.paragraph = paragraph;
        // Marker state starts from the boundaries already saved on the paragraph.
        this.markedChapterText = new MarkedChapterText(chapterId, pageNo, paragraph.getParagraphNo(), paragraph.getMarkedBoundaries());
    }

    protected void post() {
        // The marked strings are filled from the paragraph's text just before sending, so they
        // match the boundaries left by the latest addBoundary.
        markedChapterText.populateMarkedStrings(paragraph.getContent());
        UserContentClient client = new UserContentClient(context);
        BaseCallback callback = CallbackFactory.getCallback(context, CallbackAction.MARK_CHAPTER_TEXT);
        client.markChapterText(markedChapterText, callback);
    }

    /**
     * Returns false when the selection adds nothing new; in that case the view and the stored
     * boundaries are left untouched.
     */
    protected boolean addBoundary(int selectionStart, int selectionEnd) {
        boolean markTextSuccess = false;
        if (markedChapterText.getUserTextMarkerSet() == null) {
            Pair<Integer, Integer> pair = new Pair<Integer, Integer>(selectionStart, selectionEnd);
            markedChapterText.addSelectedBoundary(pair);
            markTextSuccess = true;
        } else {
            markTextSuccess = _addBoundary(selectionStart, selectionEnd);
        }
        if (markTextSuccess) {
            convertTextToMarked(view);
            String boundaries = JsonUtils.toJson(markedChapterText.getUserTextMarkerSet(), Set.class);
            paragraph.setMarkedBoundaries(boundaries);
        }
        return markTextSuccess;
    }

    /**
     * Merges the selection with every marker it touches and replaces them with one range. Example:
     * with a marker [5,10] and a selection (7,15), the start lies inside the marker and the end
     * does not. The start widens to 5, the marker is dropped and [5,15] is added. A selection
     * (6,9) lying wholly inside [5,10] returns false.
     */
    protected boolean _addBoundary(int selectionStart, int selectionEnd) {
        Set<UserTextMarker> list = markedChapterText.getUserTextMarkerSet();
        List<UserTextMarker> toRemove = new ArrayList<UserTextMarker>();
        for (UserTextMarker marker : list) {
            //marker is overlapping if selectionStart is inside an existing marker
            if (marker.getMarkedIndex().first <= selectionStart && selectionStart <= marker.getMarkedIndex().second) {
                //if selectionEnd is inside the same marker this is not a new marker
                if (selectionEnd <= marker.getMarkedIndex().second) return false;
                // selectionStart is widened in place, so markers checked later in the loop are
                // compared with the already merged range.
                selectionStart = marker.getMarkedIndex().first;
                toRemove.add(marker);
            }
            if (marker.getMarkedIndex().first <= selectionEnd && selectionEnd <= marker.getMarkedIndex().second) {
                //if selectionStart is inside the same marker this is not a new marker
                if (selectionStart >= marker.getMarkedIndex().first) return false;
                selectionEnd = marker.getMarkedIndex().second;
                toRemove.add(marker);
            }
            if (selectionStart < marker.getMarkedIndex().first && selectionEnd > marker.getMarkedIndex().second) {
                toRemove.add(marker);
            }
        }
        // Removal waits until the loop ends because the loop is iterating this same set; a marker
        // listed twice in toRemove is simply not found the second time.
        if (toRemove.size() > 0) {
            for (UserTextMarker markerToRemove : toRemove) {
                list.remove(markerToRemove);
            }
        }
        Pair<Integer, Integer> pair = new Pair<Integer, Integer>(selectionStart, selectionEnd);
        markedChapterText.addSelectedBoundary(pair);
        return true;
    }
}
