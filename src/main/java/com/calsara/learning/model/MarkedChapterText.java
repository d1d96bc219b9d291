/*
 * Keeps a user's text markers for one paragraph, identified by chapter, page and paragraph
 * numbers. Markers arrive either as a JSON array in the constructor or one boundary at a time
 * through addSelectedBoundary. All of them go into a TreeSet that orders them by start index, then
 * end index. populateMarkedStrings then cuts each marker's text out of the paragraph, so it must
 * be called after the markers are loaded.
 */
package com.calsara.learning.model;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class MarkedChapterText {
    /**
     * Null until a non-empty marker string or a first boundary arrives. Markers with equal start
     * and end indexes count as one entry.
     */
    private Set<UserTextMarker> userTextMarkerSet;
    private int chapterId;
    private int pageNo;
    private int paragraphNo;

    public MarkedChapterText(int chapterId, int pageNo, int paragraphNo, String marker) {
        this.chapterId = chapterId;
        this.pageNo = pageNo;
        this.paragraphNo = paragraphNo;
        // When LearningUtil.isEmpty reports the marker string empty, the set stays null, so
        // getUserTextMarkerSet can return null.
        if(!LearningUtil.isEmpty(marker)) {
            Set<UserTextMarker> markerSet = JsonUtils.fromJson(marker, new TypeToken<Set<UserTextMarker>>() {}.getType());
            // Copies the parsed set into a TreeSet so the comparator's ordering and de-duplication
            // apply to it.
            userTextMarkerSet = new TreeSet<UserTextMarker>(getComparator());
            userTextMarkerSet.addAll(markerSet);
        }
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getParagraphNo() {
        return paragraphNo;
    }

    public Set<UserTextMarker> getUserTextMarkerSet() {
        return userTextMarkerSet;
    }

    public void addSelectedBoundary(Pair<Integer, Integer> markerBoundary) {
        if(userTextMarkerSet == null)
            userTextMarkerSet = new TreeSet<UserTextMarker>(getComparator());
        UserTextMarker userTextMarker = new UserTextMarker();
        userTextMarker.setMarkedIndex(markerBoundary);
        // A boundary whose start and end both match an existing marker is not added; for example,
        // adding (4, 9) twice keeps a single marker.
        userTextMarkerSet.add(userTextMarker);
    }

    // Orders markers by start index, then by end index.
    @NonNull
    private Comparator<UserTextMarker> getComparator() {
        return new Comparator<UserTextMarker>() {
            @Override
            public int compare(UserTextMarker marker, UserTextMarker marker1) {
                Pair markedIndex = marker.getMarkedIndex();
                Pair markedIndex1 = marker1.getMarkedIndex();
                // For example, (2, 8) sorts before (5, 6), and (2, 5) sorts before (2, 8).
                if(((Integer)markedIndex.first).compareTo((Integer)markedIndex1.first) == 0)
                    return ((Integer) markedIndex.second).compareTo((Integer) markedIndex1.second);
                else
                    return ((Integer) markedIndex.first).compareTo((Integer) markedIndex1.first);
            }
        };
    }

    public void populateMarkedStrings(String actualText) {
        if(userTextMarkerSet != null && userTextMarkerSet.size() > 0) {
            Iterator<UserTextMarker> userTextMarkerIterator = userTextMarkerSet.iterator();
            while(userTextMarkerIterator.hasNext()) {
                UserTextMarker userTextMarker = userTextMarkerIterator.next();
                // Pair.first is the start index and Pair.second the end index. They must satisfy 0
                // <= start <= end <= actualText.length(), or substring throws
                // IndexOutOfBoundsException. For example, (0, 5) on "Hello world" stores "Hello".
                userTextMarker.setMarkedText(actualText.substring((Integer)userTextMarker.getMarkedIndex().first, (Integer)userTextMarker.getMarkedIndex().second));
            }
        }
    }
}
