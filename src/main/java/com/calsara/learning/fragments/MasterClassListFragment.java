/*
 * Shows a paged grid of videos for one category, loading pages from the server and narrowing them
 * with filters chosen in a side drawer. onCreateView registers a receiver for GET_MASTER_CLASSES
 * and requests page 1. Each response comes back through renderUI, which appends the items to the
 * adapter and passes the page metadata to the scroll listener. The listener requests the next page
 * through loadMoreItems, and the shared isLoading flag reports an outstanding request until a
 * response arrives. Applying or clearing filters empties the adapter and starts again at page 1.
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
import java.util.Map;

public class MasterClassListFragment extends BaseFragment implements FiltersComponent.OnFilterApplyListener {
    private RecyclerView masterclassesRV;
    private TextView masterClassHeader, noVideosTV;
    private DrawerLayout filterDrawer;


    /**
     * Set through setCategory; it chooses the header text and is passed into the video URL. It
     * must be non-null before the view is built, because a switch on a null enum throws
     * NullPointerException.
     */
    private VideoCategory category;
    private VideoPaginationScrollListener paginationScrollListener;
    /**
     * Shared with the inner scroll listener: loadMoreItems sets it to true when it fires a
     * request, and setPageResponse sets it back to false when a page arrives.
     */
    private boolean isLoading;
    private VideoAdapter videoAdapter;
    /**
     * Null means no filters. Otherwise the "cl" entry is passed to the base URL as the class id,
     * and every other entry is appended as a query parameter.
     */
    private Map<String, Object> filterParams = null;
    private TextView filtersBtn;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // DefaultCallback in fetchMasterClasses tags responses with the same GET_MASTER_CLASSES
        // action, which is how they reach renderUI.
        registerReceiver(new DefaultBroadCastReceiver(this, getContext()), CallbackAction.GET_MASTER_CLASSES.name());
        // Page numbers start at 1, and this first request is sent each time the view is created.
        fetchMasterClasses(1);
        return createLayoutView(R.layout.fragment_list_masterclasses, inflater, container);
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        masterclassesRV = view.findViewById(R.id.masterclassesRV);
        masterClassHeader = view.findViewById(R.id.masterClassHeader);
        filterDrawer = view.findViewById(R.id.videoDrawer);
        filtersBtn = view.findViewById(R.id.filtersBtn);
        noVideosTV = view.findViewById(R.id.no_master_classes);
        // Three columns on tablets and two otherwise.
        int columns = LearningUtil.isTablet((Activity) getContext()) ? 3 : 2;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        masterclassesRV.setLayoutManager(layoutManager);
        masterclassesRV.setClipToPadding(false);
        videoAdapter = new VideoAdapter(getContext(), new ArrayList<>());
        videoAdapter.setVideoSize(R.dimen.video_list_width, R.dimen.video_list_height);
        masterclassesRV.setAdapter(videoAdapter);
        // The initial PageResponse(1, 1) is replaced by setPageResponse on each response, so
        // pagination follows the server's page counts.
        paginationScrollListener = new VideoPaginationScrollListener(layoutManager, new PageResponse<VideoModel>(1, 1));
        masterclassesRV.addOnScrollListener(paginationScrollListener);
        setVideoHeader();
        filtersBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter drawer is anchored to the end edge, and the button toggles it open or
                // shut.
                if(filterDrawer.isDrawerOpen(Gravity.END)){
                    filterDrawer.closeDrawers();
                }
                else {
                    filterDrawer.openDrawer(Gravity.END);
                }
            }
        });
        // Passing this fragment as the listener routes the drawer's apply and clear actions to
        // onApply and onClear.
        FiltersComponent filtersComponent = new FiltersComponent(getContext(), view.findViewById(R.id.filtersLayout), this);
        filtersComponent.init();
    }

    @Override
    public void renderUI(String json, String action) {
        // A null or empty body is ignored, so the listener keeps its previous page and its
        // isLoading value.
        if (!TextUtils.isEmpty(json)) {
            PageResponse<VideoModel> pageResponse = JsonUtils.fromJson(json, new TypeToken<PageResponse<VideoModel>>() {}.getType());
            // The page metadata is updated before the items, so the next loadMoreItems counts from
            // this page and isLoading is cleared.
            paginationScrollListener.setPageResponse(pageResponse);
            if (pageResponse.getItems() != null){
                videoAdapter.addVideos(pageResponse.getItems());
                LearningUtil.hideViews(noVideosTV);
            }
            else {
                // A page with no items shows the empty message only when no earlier page added
                // videos, so videos already loaded stay visible.
                if (videoAdapter.getItemCount() == 0){
                    LearningUtil.showViews(noVideosTV);
                }
            }
        }
    }

    public VideoCategory getCategory() {
        return category;
    }

    public void setCategory(VideoCategory category) {
        this.category = category;
    }

    @Override
    public void setTitle() {

    }

    /**
     * The loading mask is broadcast first, and the callback later tags the result as
     * GET_MASTER_CLASSES.
     */
    private void fetchMasterClasses(int page) {
        LearningUtil.broadCastMaskAction(getContext());
        VideoClient client = new VideoClient(getContext());
        client.getVideos(getVideoURL(page), new DefaultCallback(getContext(), CallbackAction.GET_MASTER_CLASSES));
    }

    /**
     * Builds the base URL from LearningUtil, including the "cl" filter as the class id, then
     * appends every other filter as &key=value in map iteration order. For example, filters {cl=5,
     * sub=math} with page 2 give the base URL for class 5 and page 2, followed by "&sub=math".
     * Values are appended in their string form.
     */
    private String getVideoURL(int page) {
        UserDetails userDetails = LearningUtil.getUser(getContext()).getUserDetails();
        Object classId = filterParams != null ? filterParams.get("cl") : null;
        StringBuilder sb = new StringBuilder();
        sb.append(LearningUtil.getVideoURL(userDetails, classId, page, category));
        if (filterParams != null) {
            for (String key : filterParams.keySet()) {
                // the class id is already part of the base URL
                if ("cl".equals(key)) {
                    continue;
                }
                sb.append("&" + key + "=");
                sb.append(filterParams.get(key));
            }
        }
        return sb.toString();
    }

    /**
     * An inner class rather than a static one, so it can read and write the fragment's isLoading
     * and call fetchMasterClasses.
     */
    class VideoPaginationScrollListener extends PaginationScrollListener {

        private PageResponse<VideoModel> pageResponse;

        VideoPaginationScrollListener(LinearLayoutManager layoutManager, PageResponse<VideoModel> pageResponse) {
            super(layoutManager);
            this.pageResponse = pageResponse;
        }

        @Override
        protected void loadMoreItems() {
            // Set before the request so that isLoading() reports true until setPageResponse clears
            // it.
            isLoading = true;
            // For example, if the last response was page 3, this requests page 4.
            fetchMasterClasses(this.pageResponse.getCurrentPage() + 1);
        }

        @Override
        public int getTotalPageCount() {
            return pageResponse.getTotalPages();
        }

        @Override
        public boolean isLastPage() {
            // Compares for exact equality, so page 2 of 5 is not the last page but page 5 of 5 is.
            return pageResponse.getCurrentPage() == pageResponse.getTotalPages();
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }

        public void setPageResponse(PageResponse<VideoModel> pageResponse) {
            this.pageResponse = pageResponse;
            isLoading = false;
        }
    }


    private void setVideoHeader() {
        // Only CLASSROOM and ANY set the text. Any other category leaves the header as the layout
        // defines it.
        switch (category) {
            case CLASSROOM:
                masterClassHeader.setText(getString(R.string.classroom_videos_header));
                break;
            case ANY:
                masterClassHeader.setText(getString(R.string.videos_header));
                break;
        }
    }

    @Override
    public void onApply(Map<String, Object> params) {
        // The adapter is cleared before the page 1 request, so filtered results replace the old
        // list rather than being appended after it.
        this.filterParams = params;
        videoAdapter.clear();
        fetchMasterClasses(1);
        filterDrawer.closeDrawers();
    }

    @Override
    public void onClear() {
        // Null filters bring getVideoURL back to the unfiltered base URL.
        this.filterParams = null;
        videoAdapter.clear();
        fetchMasterClasses(1);
        filterDrawer.closeDrawers();
    }
}
