/*
 * Shows a paged grid of videos from the server, optionally narrowed by a category and by filter
 * parameters the user picks. onCreateView restores saved state, registers a receiver for the
 * GET_VIDEOS action and requests page 1. renderUI takes each response, appends its items to the
 * adapter and hands the page data to the inner scroll listener. That listener asks for the next
 * page as the user scrolls, and the shared isLoading flag is set when such a request starts and
 * cleared when a page arrives. Applying or clearing filters empties the adapter and starts again
 * from page 1.
 */
package com.calsara.learning.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.VideoAdapter;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.VideoClient;
import com.calsara.learning.enums.VideoCategory;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.model.UserDetails;
import com.calsara.learning.model.VideoModel;
import com.calsara.learning.paging.PaginationScrollListener;
import com.calsara.learning.recievers.DefaultBroadCastReceiver;
import com.calsara.learning.util.FiltersComponent;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VideoListFragment extends BaseFragment implements FiltersComponent.OnFilterApplyListener {

    private RecyclerView videoListRV;
    private VideoAdapter videoAdapter;
    private TextView videoHeader;
    private TextView filtersBtn;
    private VideoCategory category;
    private DrawerLayout filterDrawer;
    private VideoPaginationScrollListener paginationScrollListener;
    /**
     * Written by both the fragment's inner listener and setPageResponse: true from loadMoreItems
     * until the next response reaches renderUI.
     */
    private boolean isLoading;
    /**
     * Null means no filters. The "cl" entry is passed separately into the base URL, and every
     * other entry becomes a query parameter.
     */
    private Map<String, Object> filterParams = null;
    private TextView noVideosTV;
    private boolean hideFilters = false;
    private boolean showHeader = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        readSavedInstanceState(savedInstanceState);

        // Registered before fetchVideos(1) so the GET_VIDEOS result broadcast has a receiver to
        // reach renderUI.
        DefaultBroadCastReceiver receiver = new DefaultBroadCastReceiver(this, this.getContext());
        registerReceiver(receiver, CallbackAction.GET_VIDEOS.name());

        fetchVideos(1);

        return createLayoutView(R.layout.fragment_list_videos, inflater, parent);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (category != null) {
            outState.putSerializable("category", category);
        }

        outState.putBoolean("showHeader", showHeader);
        outState.putBoolean("hideFilters", hideFilters);

        // Stored as a JSON string and parsed back into a Map in readSavedInstanceState.
        if (filterParams != null) {
            outState.putString("filterParams", JsonUtils.toJson(filterParams, Map.class));
        }
    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("category")) {
                category = (VideoCategory) savedInstanceState.getSerializable("category");
            }

            // Bundle.getBoolean returns false for a missing key, so a bundle without these keys
            // turns showHeader off even though the field defaults to true.
            showHeader = savedInstanceState.getBoolean("showHeader");
            hideFilters = savedInstanceState.getBoolean("hideFilters");

            if (savedInstanceState.containsKey("filterParams")) {
                String filterStr = savedInstanceState.getString("filterParams");
                this.filterParams = JsonUtils.
                        fromJson(filterStr, new TypeToken<Map<String, Object>>() {}.getType());
            }
        }
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup parent, View rootView) {
        videoListRV = rootView.findViewById(R.id.videolistRV);
        videoHeader = rootView.findViewById(R.id.videoHeader);
        filterDrawer = rootView.findViewById(R.id.videoDrawer);
        filtersBtn = rootView.findViewById(R.id.filtersBtn);
        noVideosTV = rootView.findViewById(R.id.no_videos);

        // Tablets get 3 columns, other devices 2. The cast requires the fragment to be hosted with
        // an Activity context.
        final int columns = LearningUtil.isTablet((Activity) getContext()) ? 3 : 2;

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columns);
        videoListRV.setLayoutManager(gridLayoutManager);

        // Lets items scroll through the RecyclerView's padding instead of being clipped at its
        // edge.
        videoListRV.setClipToPadding(false);

        videoAdapter = new VideoAdapter(getContext(), new ArrayList<>());
        videoAdapter.setVideoSize(R.dimen.video_list_width, R.dimen.video_list_height);
        videoListRV.setAdapter(videoAdapter);

        // Starts from a PageResponse built from (1, 1). renderUI replaces it with the real page
        // data of each response.
        paginationScrollListener = new VideoPaginationScrollListener(gridLayoutManager, new PageResponse(1, 1));
        videoListRV.addOnScrollListener(paginationScrollListener);

        if (showHeader) {
            setVideoHeader();
        } else {
            LearningUtil.hideViews(videoHeader);
        }

        if (hideFilters) {
            LearningUtil.hideViews(filtersBtn);
        } else {
            filtersBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the filter drawer that slides in from the end edge.
                    if (filterDrawer.isDrawerOpen(Gravity.END)) {
                        filterDrawer.closeDrawers();
                    } else {
                        filterDrawer.openDrawer(Gravity.END);
                    }
                }
            });

            // The component reports back through onApply and onClear on this fragment.
            FiltersComponent component = new FiltersComponent(getContext(), rootView.findViewById(R.id.filtersLayout), this);
            component.init();
        }
    }

    @Override
    public void renderUI(String data, String responseType) {

        // Null or empty data is ignored entirely, so the listener keeps its previous page data.
        if (!TextUtils.isEmpty(data)) {
            PageResponse<VideoModel> pageResponse = JsonUtils.
                    fromJson(data, new TypeToken<PageResponse<VideoModel>>() {}.getType());
            paginationScrollListener.setPageResponse(pageResponse);

            List<VideoModel> videoModels = pageResponse.getItems();
            // Pages accumulate in the adapter. Only onApply and onClear empty it.
            if (videoModels != null && !videoModels.isEmpty()) {
                videoAdapter.addVideos(videoModels);
                LearningUtil.hideViews(noVideosTV);
            } else {
                // An empty later page leaves earlier videos on screen. The empty message appears
                // only when nothing has been loaded at all.
                if (videoAdapter.getItemCount() == 0) {
                    LearningUtil.showViews(noVideosTV);
                }
            }
        }
    }

    @Override
    public void setTitle() {
    }

    public VideoCategory getCategory() {
        return category;
    }

    public void setCategory(VideoCategory category) {
        this.category = category;
    }

    private void fetchVideos(int page) {
        LearningUtil.broadCastMaskAction(getContext());

        VideoClient client = new VideoClient(getContext());
        client.getVideos(getVideoURL(page), new DefaultCallback(getContext(), CallbackAction.GET_VIDEOS));
    }

    /**
     * Builds the base URL from the user's details, the "cl" filter value, the page and the
     * category, then appends each other filter as "&key=value". For example, with {cl: 7, lang:
     * en} and page 2, it returns the base URL for client 7, page 2, followed by "&lang=en".
     */
    private String getVideoURL(int page) {
        UserDetails details = LearningUtil.getUser(getContext()).getUserDetails();
        Object client = filterParams != null ? filterParams.get("cl") : null;

        StringBuilder filterStr = new StringBuilder();
        filterStr.append(LearningUtil.getVideoURL(details, client, page, category));

        if (filterParams != null) {
            Iterator<String> iterator = filterParams.keySet().iterator();
            while(iterator.hasNext()) {
                String key = iterator.next();
                // "cl" is already passed to the base URL
                if ("cl".equals(key)) {
                    continue;
                }
                filterStr.append("&" + key + "=");
                filterStr.append(filterParams.get(key));
            }
        }

        return filterStr.toString();
    }

    private void setVideoHeader() {
        // Switching on a null enum throws NullPointerException, so category must be set before the
        // view is built whenever showHeader is true. Categories other than CLASSROOM and ANY leave
        // the header text as it is.
        switch (category) {
            case CLASSROOM:
                videoHeader.setText(getString(R.string.classroom_videos_header));
                break;
            case ANY:
                videoHeader.setText(getString(R.string.videos_header));
                break;
        }
    }

    /**
     * An inner, non-static class, so it can read and set the fragment's isLoading and call
     * fetchVideos.
     */
    class VideoPaginationScrollListener extends PaginationScrollListener {

        private PageResponse<VideoModel> pageResponse;

        VideoPaginationScrollListener(LinearLayoutManager layoutManager, PageResponse<VideoModel> pageResponse) {
            super(layoutManager);
            this.pageResponse = pageResponse;
        }

        @Override
        protected void loadMoreItems() {
            isLoading = true;
            // Requests the page after the last received one: after page 3, fetchVideos(4).
            fetchVideos(pageResponse.getCurrentPage() + 1);
        }

        @Override
        public int getTotalPageCount() {
            return pageResponse.getTotalPages();
        }

        @Override
        public boolean isLastPage() {
            // Holds when the current page equals the total, e.g. page 5 of 5.
            return pageResponse.getCurrentPage() == pageResponse.getTotalPages();
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }

        /**
         * Called by renderUI for each non-empty response. Clearing isLoading here lets the next
         * scroll start another load.
         */
        public void setPageResponse(PageResponse<VideoModel> pageResponse) {
            this.pageResponse = pageResponse;
            isLoading = false;
        }
    }

    @Override
    public void onApply(Map<String, Object> params) {
        this.filterParams = params;
        // The adapter is cleared first so the filtered results replace the old list rather than
        // being appended to it.
        videoAdapter.clear();
        fetchVideos(1);
        filterDrawer.closeDrawers();
    }

    @Override
    public void onClear() {
        // Dropping all filters makes getVideoURL pass a null client and add no extra parameters.
        filterParams = null;
        videoAdapter.clear();
        fetchVideos(1);
        filterDrawer.closeDrawers();
    }

    public boolean isHideFilters() {
        return hideFilters;
    }

    public void setHideFilters(boolean hideFilters) {
        this.hideFilters = hideFilters;
    }

    public boolean isShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public Map<String, Object> getFilterParams() {
        return filterParams;
    }

    public void setFilterParams(Map<String, Object> filterParams) {
        this.filterParams = filterParams;
    }
}
