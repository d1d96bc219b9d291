/*
 * Shows a chapter's pages in a ViewPager, with a scrolling strip of page numbers, and loads the
 * pages from the server in segments of segmentSize pages rather than all at once. Each fetch goes
 * out through ContentClient, and its JSON reply comes back to renderUI, which parses it into Page
 * objects and files them in pageSegments under the zero-based segment index. The first reply sets
 * totalPages and builds both adapters. Each later reply either refreshes a pager fragment that was
 * created before its segment arrived or moves the pager to a requested page. The fields
 * fetchingDataFrom and currentPosition are set just before each fetch and tell renderUI which of
 * these two things to do.
 */
package com.calsara.learning.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.BasePagerAdapter;
import com.calsara.learning.adapter.common.PageNoRecyclerReviewAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.ContentClient;
import com.calsara.learning.enums.MediaType;
import com.calsara.learning.feedback.FeedbackManager;
import com.calsara.learning.model.Page;
import com.calsara.learning.model.Paragraph;
import com.calsara.learning.recievers.ContentReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TabChapterContentFragment extends PaginationFragment {

    private int subjectId;
    private int chapterId;
    private ChapterPagerAdapter pagerAdapter = null;
    /**
     * Static and read when URL_FORMAT is built at class initialization, so the limit in the URL is
     * fixed at that value; it is also the divisor that maps a zero-based pager position to its
     * segment index.
     */
    private static int segmentSize = 5;
    /**
     * The offset slot receives the one-based segment number passed to fetchChapterContent, not a
     * count of pages.
     */
    private static final String URL_FORMAT = "/learning/api/usercontent/subjects/%d/chapters/%d?offset=%d&limit="
            + segmentSize;

    /**
     * Zero-based pager position that the next reply should either refresh or show.
     */
    private int currentPosition = 0;

    private static final String CONTENT_KEY = "content";
    private static final String TOTAL_PAGES_KEY = "total_pages";
    private static final String CURRENT_PAGE_KEY = "current_page";

    View view;
    /**
     * Outer key is the zero-based segment index (the reply's current_page minus 1); inner key is
     * the one-based page number from each page's pageNo.
     */
    private SparseArray<SparseArray<Page>> pageSegments;

    /**
     * 1 when the fetch came from the pager adapter needing content for a fragment it already
     * built; 0 when it came from a page-number click or onResume, so the reply should just move
     * the pager.
     */
    private int fetchingDataFrom;
    private int currentPageNo = 1;
    /**
     * True until the first reply has set totalPages and the adapters; clearComponents sets it
     * back.
     */
    private boolean firstResponse = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Restores subjectId and chapterId, which the fetch in onResume puts into the URL.
        readSavedInstanceState(savedInstanceState);
        registerReceiver(new ContentReceiver(this, getContext()), "FT_CH_CNT");
        view = createLayoutView(R.layout.fragment_tab_chapter_content, inflater, container);
        return view;
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        // A fresh map each time the view is built, since clearComponents sets it to null.
        pageSegments = new SparseArray<>();
        super.initializeUIComponents(inflater, container, view);
    }

    @Override
    public void onStop() {
        super.onStop();
        FeedbackManager.getFeedbackManager().showChapterContentFeedback(this.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a return to the screen the pager already exists, so the current item is remembered
        // and fetchingDataFrom is set to 0; the reply to the segment-1 fetch then moves the pager
        // back to that item through injectDataToFragment.
        if (!firstResponse) {
            currentPosition = viewPager.getCurrentItem();
            fetchingDataFrom = 0;
        }
        // Always requests segment 1; on the first resume its reply is what sets up the adapters.
        fetchChapterContent(1);
    }

    @Override
    public void renderUI(final String response, String requestURL) {
        super.renderUI(response, requestURL);

        // Gson turns JSON numbers in an untyped map into Double, hence the Double casts here and
        // in getPages.
        Map<String, Object> mp = JsonUtils.fromJson(response, new TypeToken<Map<String, Object>>() {
        }.getType());
        // current_page is the one-based segment number, so a reply with current_page 3 is stored
        // under index 2, the index that positions 10 to 14 compute (10 / 5 = 2).
        int pageSegment = ((Double) mp.get(CURRENT_PAGE_KEY)).intValue() - 1;
        List<Page> pages = getPages(mp);

        // Keyed by page number, so a repeated pageNo in one reply keeps only the last page, and
        // storing the segment replaces any earlier copy of it.
        SparseArray<Page> pageSegmentPages = new SparseArray<>();
        for (Page p : pages) {
            pageSegmentPages.put(p.getPageNo(), p);
        }
        pageSegments.put(pageSegment, pageSegmentPages);

        if (firstResponse) {
            onFirstResponse(mp);
            // Kept in a final local so the delayed notification jump below can call the same
            // listener that a tap on a page number uses.
            final PageNoRecyclerReviewAdapter.OnPageClickListener onPageClickListener = new OnPageClickListenerImpl();
            PageNoRecyclerReviewAdapter pageNoRecyclerReviewAdapter = new PageNoRecyclerReviewAdapter(getContext(), totalPages);
            pageNoRecyclerReviewAdapter.setOnPageClickListener(onPageClickListener);
            this.rvPageNo.setAdapter(pageNoRecyclerReviewAdapter);
            pagerAdapter = new ChapterPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // Keeps the page-number strip scrolled to, and highlighting, the page the pager shows.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    rvPageNo.scrollToPosition(position);
                    ((PageNoRecyclerReviewAdapter) rvPageNo.getAdapter()).highlight(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // When the screen is opened from a notification, its idx extra is a string holding the
            // zero-based position. The jump is posted 200 ms later and goes through the click
            // listener, which fetches the segment first if it is not loaded.
            if (this.notificationModel != null) {
                final int position = Integer.parseInt((String) notificationModel.getExtraInfo().get("idx"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPageClickListener.onPageClick(position);
                    }
                }, 200);
            }
        } else {
            // Later replies act on currentPosition according to fetchingDataFrom.
            pagerAdapter.injectDataToFragment(currentPosition);
        }

    }

    @Override
    public void onPagerPageSelected(int position) {
        // Tells the selected page's fragment it is being shown; every adapter item is expected to
        // be a ChapterContentFragment.
        ChapterContentFragment chapterContentFragment = ((ChapterContentFragment) ((ChapterPagerAdapter) viewPager.getAdapter()).getItem(position));
        chapterContentFragment.onFragmentLoad();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each content entry needs a numeric pageNo and a paragraphs list, and each paragraph needs a
     * numeric paragraphNo and a mediaType naming a MediaType constant. A missing number or list,
     * or an unknown or null media type, throws.
     */
    private List<Page> getPages(Map<String, Object> mp) {
        List<Map> mapList = (List<Map>) mp.get(CONTENT_KEY);
        List<Page> pages = new ArrayList<>();
        for (Map m : mapList) {
            Double pageNo = (Double) m.get("pageNo");
            Page page = new Page(pageNo.intValue());
            List<Map> paragraphMaps = (List<Map>) m.get("paragraphs");
            List<Paragraph> paragraphs = new ArrayList<>();
            for (Map par : paragraphMaps) {
                Paragraph paragraph = new Paragraph();
                paragraph.setParagraphNo(((Double) par.get("paragraphNo")).intValue());
                paragraph.setContent((String) par.get("content"));
                paragraph.setContentType((String) par.get("contentType"));
                paragraph.setStyleId((String) par.get("styleId"));
                paragraph.setMediaType(MediaType.valueOf((String) par.get("mediaType")));
                paragraph.setUrl((String) par.get("url"));
                paragraph.setMarkedBoundaries((String) par.get("markedBoundaries"));
                paragraphs.add(paragraph);
            }
            page.setParagraphs(paragraphs);
            pages.add(page);
        }
        return pages;
    }

    @Override
    public void clearComponents() {
        // Dropping the map and resetting firstResponse makes the next reply rebuild totalPages and
        // the adapters.
        pageSegments = null;
        firstResponse = true;
        super.clearComponents();
    }

    /**
     * segmentNo is a one-based segment number, not a page number.
     */
    private void fetchChapterContent(int segmentNo) {
        Context context = getContext();
        LearningUtil.broadCastMaskAction(context);
        BaseCallback baseCallback = CallbackFactory.getCallback(context, CallbackAction.GET_CHAPTER_CONTENT);
        // For segmentNo 3, for example, the URL carries the two ids, offset 3 and the fixed limit.
        String url = String.format(URL_FORMAT, subjectId, chapterId, segmentNo);
        new ContentClient(context).fetchChapterContent(url, baseCallback);
    }

    private void onFirstResponse(Map<String, Object> mp) {
        // total_pages sizes both the pager and the number strip, and it is read only from the
        // first reply.
        this.totalPages = ((Double) mp.get(TOTAL_PAGES_KEY)).intValue();
        firstResponse = false;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that readSavedInstanceState reads back.
        outState.putInt("chapterId", chapterId);
        outState.putInt("subjectId", subjectId);
    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            this.chapterId = savedInstanceState.getInt("chapterId");
            this.subjectId = savedInstanceState.getInt("subjectId");
        }
    }

    @Override
    public void setTitle() {
    }

    class ChapterPagerAdapter extends BasePagerAdapter {

        public ChapterPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * pageNo here is the zero-based pager position, and the fragment gets the one-based
         * number. If the segment is not loaded, the fragment starts with null content and is
         * filled later by injectDataToFragment.
         */
        @Override
        public Fragment getFragment(int pageNo) {
            Page pageContent = getPageContent(pageNo);
            ChapterContentFragment chapterContentFragment = new ChapterContentFragment();
            chapterContentFragment.setPageNo(pageNo + 1);
            chapterContentFragment.setChapterId(getChapterId());
            chapterContentFragment.setPageContent(pageContent);
            return chapterContentFragment;
        }

        @Override
        public int getCount() {
            return totalPages;
        }

        /**
         * Example: position 7 gives segment index 7 / 5 = 1. If that segment is loaded, the method
         * returns the page keyed 8; otherwise it records position 7, marks the fetch as coming
         * from the adapter, requests segment 2 and returns null. A loaded segment that lacks the
         * page number also yields null.
         */
        private Page getPageContent(int pageNo) {
            int segIndex = pageNo / segmentSize;
            SparseArray<Page> pageSegment = pageSegments.get(segIndex);
            if (pageSegment == null) {
                currentPosition = pageNo;
                fetchingDataFrom = 1;
                fetchChapterContent(segIndex + 1);
                return null;
            }
            return pageSegment.get(pageNo + 1);
        }

        /**
         * With fetchingDataFrom 1, the fragment at this position was built before its segment
         * arrived, so it is given the now-stored page and redrawn; otherwise the pager just moves
         * to the position. If the segment is still absent, getPageContent requests it again.
         */
        public void injectDataToFragment(int position) {
            if (fetchingDataFrom == 1) {
                ChapterContentFragment f = ((ChapterContentFragment) pagerAdapter.getItem(position));
                Page pageContent = getPageContent(position);
                f.setChapterId(chapterId);
                f.setPageNo(position + 1);
                f.setPageContent(pageContent);
                f.refreshUI();
            } else {
                viewPager.setCurrentItem(position);
            }
        }
    }

    class OnPageClickListenerImpl implements PageNoRecyclerReviewAdapter.OnPageClickListener {

        /**
         * Jumps straight to a loaded page. For an unloaded one it remembers the position and
         * fetches the page's one-based segment, and renderUI moves the pager once the reply is
         * stored.
         */
        @Override
        public void onPageClick(int position) {
            int segIndex = position / segmentSize;
            SparseArray<Page> data = pageSegments.get(segIndex);
            if (data == null) {
                fetchingDataFrom = 0;
                currentPosition = position;
                fetchChapterContent(segIndex + 1);
            } else {
                viewPager.setCurrentItem(position);
            }
        }
    }

}
