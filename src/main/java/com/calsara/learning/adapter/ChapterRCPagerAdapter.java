/*
 * Supplies the fragment for each tab of a chapter screen: videos, previous questions, revision by
 * concept, and unknown questions at positions 0 to 3. Each fragment is created fresh on request
 * and configured from the owning ChapterRCFragment's chapter id, name, concept ids or user test
 * URL, so that fragment must already hold those values. The tab count is fixed at construction.
 */
package com.calsara.learning.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calsara.learning.enums.RevisionBy;
import com.calsara.learning.enums.SPR;
import com.calsara.learning.enums.VideoCategory;
import com.calsara.learning.fragments.ChapterRCFragment;
import com.calsara.learning.fragments.MainRevisionFragment;
import com.calsara.learning.fragments.SPRFragment;
import com.calsara.learning.fragments.UnknownQuestionsFragment;
import com.calsara.learning.fragments.VideoListFragment;

import java.util.HashMap;
import java.util.Map;

public class ChapterRCPagerAdapter extends BasePagerAdapter {

    int tabCount;

    ChapterRCFragment chapterRCFragment = null;

    /**
     * Keeps the owning fragment so each getFragment call reads its current chapter and concept
     * values.
     */
    public ChapterRCPagerAdapter(FragmentManager fm, int tabCount, ChapterRCFragment chapterRCFragment) {
        super(fm);
        this.tabCount = tabCount;
        this.chapterRCFragment = chapterRCFragment;
    }

    @Override
    public Fragment getFragment(int position) {

        // Positions outside 0 to 3 fall through to null, which is reachable whenever tabCount is
        // larger than 4.
        switch (position) {

            case 0:
                // Videos
                VideoListFragment videoListFragment = new VideoListFragment();
                videoListFragment.setHideFilters(true);
                videoListFragment.setShowHeader(false);
                videoListFragment.setCategory(VideoCategory.ANY);
                // Video filter values are strings: ch holds the chapter id and co holds the
                // comma-joined concept ids.
                Map<String, Object> params = new HashMap<>();
                params.put("ch", String.valueOf(chapterRCFragment.getChapterId()));
                params.put("co", getConceptIdsStr(chapterRCFragment.getConceptIds()));
                videoListFragment.setFilterParams(params);
                return videoListFragment;
            case 1:
                // Previous Questions
                SPRFragment sprFragment = new SPRFragment();
                sprFragment.setChapterId(chapterRCFragment.getChapterId());
                sprFragment.setChapterName(chapterRCFragment.getChapterName());
                // The previous-questions and revision tabs get the raw concept id array, while
                // only the video tab gets the joined string.
                sprFragment.setConcpetIds(chapterRCFragment.getConceptIds());
                sprFragment.setSprType(SPR.PREVIOUS_QUESTIONS);
                return sprFragment;
            case 2:
                // Revision by concept
                MainRevisionFragment rFragment = new MainRevisionFragment();
                rFragment.setChapterId(chapterRCFragment.getChapterId());
                rFragment.setConceptIds(chapterRCFragment.getConceptIds());
                rFragment.setRevisionBy(RevisionBy.CONCEPT.getType());
                return rFragment;
            case 3:
                // Unknown questions
                UnknownQuestionsFragment unknownQuestionsFragment = new UnknownQuestionsFragment();
                unknownQuestionsFragment.setUserTestUrl(chapterRCFragment.getUserTestUrl());
                return unknownQuestionsFragment;
        }

        return null;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    /**
     * Joins ids with commas and trims the trailing one, so [4, 9, 12] builds 4,9,12, and then
     * becomes 4,9,12. An empty array makes substring(0, -1) throw StringIndexOutOfBoundsException,
     * so at least one id is needed.
     */
    private String getConceptIdsStr(int[] conceptIds) {

        StringBuilder sb = new StringBuilder();

        for (int i : conceptIds) {
            sb.append(i).append(",");
        }

        sb = new StringBuilder(sb.substring(0, sb.length() - 1));

        return sb.toString();
    }
}
