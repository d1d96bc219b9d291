/*
 * Builds the pages of a chapter's tabbed pager: each position from 0 to 4 gets a newly created
 * fragment for that tab, filled from the ChapterFragment passed in. The page count comes straight
 * from the constructor's tabCount, while the content of each page is fixed by its position in
 * getFragment, so the two must agree. Chapter id, subject id, name and notification model are read
 * from the ChapterFragment when each page is created, not when the adapter is built.
 */
package com.calsara.learning.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calsara.learning.enums.SPR;
import com.calsara.learning.enums.VideoCategory;
import com.calsara.learning.fragments.ChapterConceptsFragment;
import com.calsara.learning.fragments.ChapterFragment;
import com.calsara.learning.fragments.MainRevisionFragment;
import com.calsara.learning.fragments.SPRFragment;
import com.calsara.learning.fragments.TabChapterContentFragment;
import com.calsara.learning.fragments.VideoListFragment;

import java.util.HashMap;
import java.util.Map;

public class TabPagerAdapter extends BasePagerAdapter {

    int             tabCount;
    /**
     * Source of every chapter value handed to the pages; it must be non-null before the first page
     * is requested, since each case dereferences it.
     */
    ChapterFragment chapterFragment = null;

    public TabPagerAdapter(FragmentManager fm, int tabCount, ChapterFragment chapterFragment) {
        super(fm);
        this.tabCount = tabCount;
        this.chapterFragment = chapterFragment;
    }

    @Override
    public Fragment getFragment(int position) {

        Fragment fragment = null;

        switch (position) {
            case 0:
                ChapterConceptsFragment chapterConceptsFragment = new ChapterConceptsFragment();
                chapterConceptsFragment.setChapterId(chapterFragment.getChapterId());
                fragment = chapterConceptsFragment;
                break;

            case 1:
                TabChapterContentFragment tabChapterContentFragment = new TabChapterContentFragment();
                tabChapterContentFragment.setSubjectId(chapterFragment.getSubjectId());
                tabChapterContentFragment.setChapterId(chapterFragment.getChapterId());
                tabChapterContentFragment.setNotificationModel(chapterFragment.getNotificationModel());
                fragment = tabChapterContentFragment;
                break;

            case 2:
                VideoListFragment videoFragment = new VideoListFragment();
                videoFragment.setHideFilters(true);
                videoFragment.setShowHeader(false);
                videoFragment.setCategory(VideoCategory.ANY);
                // The video list is narrowed by a single filter keyed "ch" holding the chapter id
                // as a string; chapter 12, for example, gives {"ch": "12"}.
                Map<String, Object> videoFilterParams = new HashMap<>();
                videoFilterParams.put("ch", String.valueOf(chapterFragment.getChapterId()));
                videoFragment.setFilterParams(videoFilterParams);
                fragment = videoFragment;
                break;

            case 3:
                SPRFragment previousQuestionsFragment = new SPRFragment();
                previousQuestionsFragment.setChapterId(chapterFragment.getChapterId());
                previousQuestionsFragment.setChapterName(chapterFragment.getChapterName());
                previousQuestionsFragment.setSprType(SPR.PREVIOUS_QUESTIONS);
                previousQuestionsFragment.setNotificationModel(chapterFragment.getNotificationModel());
                fragment = previousQuestionsFragment;
                break;

            case 4:
                MainRevisionFragment mainRevisionFragment = new MainRevisionFragment();
                mainRevisionFragment.setChapterId(chapterFragment.getChapterId());
                fragment = mainRevisionFragment;
                break;

            default:
                fragment = null;
                break;
        }

        return fragment;
    }


    @Override
    public int getCount() {
        return tabCount;
    }
}
