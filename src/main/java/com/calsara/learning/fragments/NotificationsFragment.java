/*
 * Shows the user's notifications in a paged vertical list. onCreateView registers a receiver for
 * FETCH_NOTIFICATIONS and requests page 1. renderUI appends each page's items and passes the page
 * metadata to the scroll listener. The listener requests the next page through loadMoreItems and
 * shares the isLoading flag with the fragment. Request paths are built from the user's class and
 * division ids with a fixed page size of 40.
 */
package com.calsara.learning.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.NotificationAdapter;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.NotificationClient;
import com.calsara.learning.model.NotificationModel;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.model.UserDetails;
import com.calsara.learning.paging.PaginationScrollListener;
import com.calsara.learning.recievers.DefaultBroadCastReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.util.ArrayList;

public class NotificationsFragment extends BaseFragment {

    private RecyclerView notificationsRV;
    /**
     * Stored in onAttach, which runs before onCreateView, and used to build the layout manager.
     */
    private Context context;
    private TextView noNotifications;
    private NotificationAdapter notificationAdapter;
    private NotificationPaginationScrollListener paginationScrollListener;
    /**
     * Set to true by loadMoreItems and back to false by setPageResponse when a page arrives.
     */
    private boolean isLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readSavedInstanceState(savedInstanceState);
        // The receiver's action matches the DefaultCallback tag in fetchNotifications, so
        // responses reach renderUI.
        registerReceiver(new DefaultBroadCastReceiver(this, getContext()), CallbackAction.FETCH_NOTIFICATIONS.name());
        fetchNotifications(1);
        return createLayoutView(R.layout.fragment_notifications, inflater, container);
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        notificationsRV = view.findViewById(R.id.notificationsRV);
        noNotifications = view.findViewById(R.id.no_notifications);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        notificationsRV.setLayoutManager(layoutManager);
        notificationsRV.setItemAnimator(new DefaultItemAnimator());
        notificationAdapter = new NotificationAdapter(getContext(), new ArrayList<>());
        notificationsRV.setAdapter(notificationAdapter);
        // The initial PageResponse(1, 1) is replaced by setPageResponse on each response.
        paginationScrollListener = new NotificationPaginationScrollListener(layoutManager, new PageResponse<NotificationModel>(1, 1));
        notificationsRV.addOnScrollListener(paginationScrollListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void renderUI(String json, String action) {
        // A null or empty body is ignored, so the listener keeps its previous page and its
        // isLoading value.
        if (!TextUtils.isEmpty(json)) {
            PageResponse<NotificationModel> pageResponse = JsonUtils.fromJson(json, new TypeToken<PageResponse<NotificationModel>>() {
            }.getType());
            // The page metadata is updated before the items, so the next request counts from this
            // page.
            paginationScrollListener.setPageResponse(pageResponse);
            if (pageResponse.getItems() != null) {
                notificationAdapter.addNotifications(pageResponse.getItems());
                LearningUtil.hideViews(noNotifications);
            } else {
                // An empty page shows the message only when no notifications were loaded by
                // earlier pages.
                if (notificationAdapter.getItemCount() == 0) {
                    LearningUtil.showViews(noNotifications);
                }
            }
        }
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
    }

    /**
     * An inner class, so it can read and write the fragment's isLoading and call
     * fetchNotifications.
     */
    class NotificationPaginationScrollListener extends PaginationScrollListener {

        private PageResponse<NotificationModel> pageResponse;

        NotificationPaginationScrollListener(LinearLayoutManager layoutManager, PageResponse<NotificationModel> pageResponse) {
            super(layoutManager);
            this.pageResponse = pageResponse;
        }

        @Override
        protected void loadMoreItems() {
            isLoading = true;
            // For example, if the last response was page 2, this requests page 3.
            fetchNotifications(this.pageResponse.getCurrentPage() + 1);
        }

        @Override
        public int getTotalPageCount() {
            return pageResponse.getTotalPages();
        }

        @Override
        public boolean isLastPage() {
            // Exact equality: only a current page equal to the total page count counts as the last
            // page.
            return pageResponse.getCurrentPage() == pageResponse.getTotalPages();
        }

        @Override
        public boolean isLoading() {
            return isLoading;
        }


        public void setPageResponse(PageResponse<NotificationModel> pageResponse) {
            this.pageResponse = pageResponse;
            isLoading = false;
        }
    }


    private void fetchNotifications(int page) {
        // Broadcasts the loading mask before the request, then tags the callback as
        // FETCH_NOTIFICATIONS.
        LearningUtil.broadCastMaskAction(getContext());
        NotificationClient client = new NotificationClient(getContext());
        client.getNotifications(getNotificationURL(page), new DefaultCallback(getContext(), CallbackAction.FETCH_NOTIFICATIONS));
    }

    private String getNotificationURL(int page) {
        // For example, classId 7, divisionId 3 and page 2 give
        // "/notifications?cln=-1,7&di=-1,3&pageNo=2&pageSize=40".
        UserDetails userDetails = LearningUtil.getUser(getContext()).getUserDetails();
        return "/notifications?cln=-1,"
                + userDetails.getClassId()
                + "&di=-1,"
                + userDetails.getDivisionId()
                + "&pageNo="
                + page
                + "&pageSize=40";
    }
}
