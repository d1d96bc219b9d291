/*
 * Shows solved examples or previous question papers for one chapter in a ViewPager, loading items
 * from the server in pages of segmentSize and caching each page in SPRDataHolder. onCreateView
 * registers an SPRReceiver for the content type's action and then requests the first page it
 * needs. The response is handled in renderUI, which stores the page. The first response that has
 * content builds the pager adapter and the page-number strip. Later responses finish a lookup that
 * SPRDataHolder.getSPR started when it found its page missing. Chapter, concept ids and type come
 * from setters and survive recreation through the saved instance state.
 */
package com.calsara.learning.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.SPRPagerAdapter;
import com.calsara.learning.adapter.common.PageNoRecyclerReviewAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.ContentClient;
import com.calsara.learning.enums.SPR;
import com.calsara.learning.model.SPRContent;
import com.calsara.learning.recievers.SPRReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

import org.json.JSONObject;

public class SPRFragment extends PaginationFragment {

    private Context context;

    private static final String TOTAL_PAGES_KEY = "total_pages";
    private static final String CURRENT_PAGE_KEY = "current_page";
    private static final String CONTENT_KEY = "content";

    private SPR sprType;
    private SPRDataHolder dataHolder;
    private TextView tvNoSPRExist;
    private SPRPagerAdapter sprPagerAdapter = null;
    /**
     * Stays true until a response with content has built the adapters; clearComponents sets it
     * back so a recreated view builds them again.
     */
    private boolean firstResponse = true;
    private int chapterId;
    /**
     * Optional; when null the conceptIds query parameter is sent as an empty value.
     */
    private int[] conceptIds;
    private String chapterName;
    /**
     * Items per page: sent as the request limit and used to map a pager position to a page key and
     * an index inside that page, so it has to match the page size of the server's lists.
     */
    private static int segmentSize = 10;

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(final int chapterId) {
        this.chapterId = chapterId;
    }

    public int[] getConcpetIds() {
        return conceptIds;
    }

    public void setConcpetIds(final int[] conceptIds) {
        this.conceptIds = conceptIds;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(final String chapterName) {
        this.chapterName = chapterName;
    }

    /**
     * Cache shared by the pager adapter, the page-number listener and renderUI; pages are keyed by
     * zero-based index, so server page 1 sits at key 0.
     */
    public class SPRDataHolder {
        /**
         * requestFrom records who asked for a missing page, OnPageClickListenerImpl.FROM_ADAPTER
         * or FROM_PAGER; its default 0 equals FROM_ADAPTER.
         */
        private int currentPosition, requestFrom;
        /**
         * Position whose page was missing, read back by renderUI once that page arrives.
         */
        private int positionDuringDataFetch;
        private SparseArray<List<SPRContent>> contentMap = new SparseArray<>();
        private int totalRecords;

        SPRDataHolder() {

        }

        /**
         * Returns the cached item, or starts a fetch and returns null. Example: position 23 gives
         * key 23 / 10 = 2; if key 2 is cached, item 23 % 10 = 3 of that list is returned,
         * otherwise position 23 and the caller are remembered and page 3 is requested. A second
         * miss before the first reply overwrites the remembered position and caller.
         */
        public SPRContent getSPR(int position, final int requestFrom) {
            currentPosition = position;
            int segment = position / segmentSize;
            final List<SPRContent> sprContentList = contentMap.get(segment);
            if (null == sprContentList) {
                positionDuringDataFetch = position;
                this.requestFrom = requestFrom;
                SPRFragment.this.getSPRData(segment + 1);
                return null;
            } else {
                SPRContent content = sprContentList.get(position % segmentSize);
                return content;
            }
        }

        void setTotalRecords(int total) {
            this.totalRecords = total;
        }

        public int getTotalRecords() {
            return this.totalRecords;
        }

        /**
         * index must be the zero-based key that getSPR looks up, the server page minus one;
         * putting the same page again replaces the stored list.
         */
        void addContent(int index, List<SPRContent> sprContentList) {
            contentMap.put(index, sprContentList);
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        int getPositionDuringDataFetch() {
            return positionDuringDataFetch;
        }

    }

    View view;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restores type, chapter and concept ids first, because the receiver choice and the
        // request below depend on them.
        readSavedInstanceState(savedInstanceState);

        // One receiver is registered, chosen by content type; a type not listed here registers
        // none.
        if (sprType == SPR.SOLVED_EXAMPLES)
            registerReceiver(new SPRReceiver(this, context), CallbackAction.GET_SOLVED_EXAMPLES.name());
        else if (sprType == SPR.PREVIOUS_QUESTIONS)
            registerReceiver(new SPRReceiver(this, context), CallbackAction.GET_PREVIOUS_QUESTION_PAPER.name());
        else if(sprType == SPR.RC_SOLVED_EXAMPLES)
            registerReceiver(new SPRReceiver(this, context), CallbackAction.GET_RC_SOLVED_EXAMPLES.name());

        view = createLayoutView(R.layout.fragment_spr, inflater, container);
        // Starts with the page that holds the notification's item, or page 1 without a
        // notification.
        getSPRData(getSegmentNo());
        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Kept for the receiver, client and adapters; onAttach runs before onCreateView, so it is
        // set when onCreateView uses it.
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        tvNoSPRExist = (TextView) view.findViewById(R.id.spr_tvNoSPRExist);
        setHeader();
        setNoSPRExistText();
        // renderUI and the page-number listener all work on this single holder.
        dataHolder = new SPRDataHolder();
        super.initializeUIComponents(inflater, container, view);
    }

    /**
     * Converts the notification's zero-based item index to a one-based page number: idx 23 gives
     * 23 / 10 + 1 = 3. A non-numeric idx throws NumberFormatException.
     */
    private int getSegmentNo() {

        if (null != notificationModel) {
            final int questionIdx = Integer.parseInt((String) notificationModel.getExtraInfo().get("idx"));
            return questionIdx / segmentSize + 1;
        }

        return 1;
    }

    /**
     * paginationNumber is the one-based page number (getSPR passes key + 1) and goes out as the
     * offset parameter, with segmentSize as limit. The mask broadcast and client are set up before
     * the switch, and a request is sent only for the two types the switch handles.
     */
    private void getSPRData(final int paginationNumber) {
        JsonObject payload = new JsonObject();
        payload.addProperty("chapterId", Integer.valueOf(chapterId));

        LearningUtil.broadCastMaskAction(context);
        ContentClient client = new ContentClient(context);
        BaseCallback callback;

        String conceptIdStr = "";
        if (null != conceptIds) {
            conceptIdStr = LearningUtil.arrayToString(conceptIds);
        }

        switch (sprType) {
            case SOLVED_EXAMPLES:
                callback = CallbackFactory.getCallback(context, CallbackAction.GET_SOLVED_EXAMPLES);
                client.fetchSolvedExamples(
                        "/learning/api/content/solvedexamples?conceptIds=" + conceptIdStr + "&chapterId=" + chapterId + "&offset=" + paginationNumber + "&limit=" + segmentSize, callback);
                break;
            case PREVIOUS_QUESTIONS:
                callback = CallbackFactory.getCallback(context, CallbackAction.GET_PREVIOUS_QUESTION_PAPER);
                client.fetchPreviousQuestionPaper(
                        "/learning/api/content/previousqp?conceptIds=" + conceptIdStr + "&chapterId=" + chapterId + "&offset=" + paginationNumber + "&limit=" + segmentSize, callback);
                break;
        }
    }

    @Override
    public void clearComponents() {
        tvNoSPRExist = null;
        firstResponse = true;
        super.clearComponents();
    }

    /**
     * Expects JSON with content (a list of SPRContent), current_page and total_pages; any parse or
     * handling failure is printed and otherwise ignored, leaving the UI unchanged.
     */
    @Override
    public void renderUI(String json, String extra) {
        super.renderUI(json, extra);
        try {
            JSONObject jsonObj = new JSONObject(json);
            List<SPRContent> list = JsonUtils.fromJson(jsonObj.getString(CONTENT_KEY), new TypeToken<List<SPRContent>>() {
            }.getType());

            final int currentPage = jsonObj.getInt(CURRENT_PAGE_KEY);

            // current_page 3 is stored under key 2, the key getSPR computes for positions 20 to
            // 29.
            dataHolder.addContent(currentPage - 1, list);

            // The value of total_pages becomes the count the page-number strip is built with.
            dataHolder.setTotalRecords(jsonObj.getInt(TOTAL_PAGES_KEY));

            // An empty answer shows the no-content text and leaves firstResponse true, so a later
            // response can still build the pager.
            if (!checkSPRExist(list)) {
                LearningUtil.showViews(tvNoSPRExist);
            } else if (firstResponse) {
                onFirstResponse();
                sprPagerAdapter = new SPRPagerAdapter(getChildFragmentManager(), dataHolder, sprType);

                viewPager.setAdapter(sprPagerAdapter);
                viewPager.setClipToPadding(false);

                // Page clicks go through the same holder, so a click on an uncached page fetches
                // it and a later renderUI finishes the jump.
                PageNoRecyclerReviewAdapter.OnPageClickListener listener = new OnPageClickListenerImpl(dataHolder);
                PageNoRecyclerReviewAdapter pageNoRecyclerViewAdapter = new PageNoRecyclerReviewAdapter(context, dataHolder.getTotalRecords());
                pageNoRecyclerViewAdapter.setOnPageClickListener(listener);
                rvPageNo.setAdapter(pageNoRecyclerViewAdapter);

                // Keeps the page-number strip scrolled to, and highlighting, the pager's current
                // item.
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        rvPageNo.scrollToPosition(i);
                        PageNoRecyclerReviewAdapter adapter = (PageNoRecyclerReviewAdapter) rvPageNo.getAdapter();
                        adapter.highlight(i);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }
                });
                // Jumps to the item the notification points at; its page is the one onCreateView
                // requested through getSegmentNo.
                if (null != notificationModel) {
                    final int questionIdx = Integer.parseInt((String) notificationModel.getExtraInfo().get("idx"));
                    viewPager.setCurrentItem(questionIdx);
                }
            } else {
                // Finishes the lookup getSPR started: for FROM_PAGER the waiting display fragment
                // gets its now-cached item and redraws, otherwise the pager moves to the position
                // that was clicked.
                if (dataHolder.requestFrom == OnPageClickListenerImpl.FROM_PAGER) {
                    SPRDisplayFragment sprDisplayFragment = (SPRDisplayFragment) sprPagerAdapter.getItem(dataHolder.getPositionDuringDataFetch());
                    sprDisplayFragment.setSprContent(dataHolder.getSPR(dataHolder.getPositionDuringDataFetch(), OnPageClickListenerImpl.FROM_PAGER));
                    sprDisplayFragment.refreshUI();
                } else
                    viewPager.setCurrentItem(dataHolder.getPositionDuringDataFetch());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFirstResponse() {
        firstResponse = false;
    }

    /**
     * A lone item whose data id is -1 counts as no content, the same as an empty list; two or more
     * items always count as content.
     */
    private boolean checkSPRExist(List<SPRContent> content) {

        if (content.size() == 0)
            return false;

        if (content.size() == 1) {
            return content.get(0).getSprData().getId() != -1;
        } else
            return true;
    }

    @Override
    protected void onPagerPageSelected(int i) {
        SPRPagerAdapter sprPagerAdapter = (SPRPagerAdapter) viewPager.getAdapter();
        SPRDisplayFragment sprDisplayFragment = (SPRDisplayFragment) sprPagerAdapter.getItem(i);
        sprDisplayFragment.onFragmentLoad();
    }

    /**
     * Handles clicks in the page-number strip, using the holder passed in rather than looking it
     * up again.
     */
    class OnPageClickListenerImpl implements PageNoRecyclerReviewAdapter.OnPageClickListener {


        SPRDataHolder dataHolder = null;

        OnPageClickListenerImpl(final SPRDataHolder sprDataHolder) {
            this.dataHolder = sprDataHolder;
        }

        /**
         * A cached page jumps at once; for a missing one getSPR returns null, records the position
         * with FROM_ADAPTER, and renderUI moves the pager when the page arrives.
         */
        @Override
        public void onPageClick(int pageNo) {
            if (dataHolder.getSPR(pageNo, FROM_ADAPTER) != null)
                viewPager.setCurrentItem(pageNo);
        }

        /**
         * Values stored in SPRDataHolder.requestFrom so renderUI knows how to finish a pending
         * lookup.
         */
        final static int FROM_ADAPTER = 0;
        final static int FROM_PAGER = 1;
    }

    public void setSprType(SPR spr) {
        sprType = spr;
    }

    public SPR getSprType() {
        return sprType;
    }

    private void setHeader() {
        String sprHeader = null;
        switch (sprType) {
            case SOLVED_EXAMPLES:
                sprHeader = getString(R.string.solved_examples_header, chapterName);
                break;
            case PREVIOUS_QUESTIONS:
                sprHeader = getString(R.string.previous_quepaper_header, chapterName);
                break;
            case REVISION:
                sprHeader = getString(R.string.revision_header, chapterName);
                break;
        }
    }

    @Override
    public void setTitle() {

    }

    /**
     * Requires tvNoSPRExist to be found already; a type outside the switch sets null text, which
     * leaves the view empty.
     */
    private void setNoSPRExistText() {
        String noSPRMsg = null;
        switch (sprType) {
            case SOLVED_EXAMPLES:
                noSPRMsg = getString(R.string.solved_examples_not_available, chapterName);
                break;
            case PREVIOUS_QUESTIONS:
                noSPRMsg = getString(R.string.prev_ques_papers_not_available, chapterName);
                break;
            case REVISION:
                noSPRMsg = getString(R.string.revision_not_available, chapterName);
                break;
        }
        tvNoSPRExist.setText(noSPRMsg);
    }

    /**
     * Saves the setter-provided fields so readSavedInstanceState can restore them after
     * recreation; the key names must match those read there.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (sprType != null) {
            outState.putString("sprType", sprType.name());
        }
        outState.putInt("chapterId", chapterId);
        outState.putIntArray("conceptIds", conceptIds);
        outState.putString("chapterName", chapterName);
    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("sprType")) {
                // valueOf throws if the saved name is not an SPR constant.
                sprType = SPR.valueOf(savedInstanceState.getString("sprType"));
            }

            // A missing key gives 0 for chapterId and null for the concept ids and chapter name.
            chapterId = savedInstanceState.getInt("chapterId");
            conceptIds = savedInstanceState.getIntArray("conceptIds");
            chapterName = savedInstanceState.getString("chapterName");
        }
    }
}
