/*
 * Shows the live classes of type MYPALCLASS for a day picked on a horizontal calendar. After the
 * activity is created, it requests events for selectedDate, which starts as the current date, and
 * picking another date requests that day. Results arrive through the receiver registered for
 * MYPAL_CLASSES_LIST and JOIN_LIVE. renderClasses replaces the whole list with a new adapter on
 * each response instead of appending. The latest list is written to the instance-state bundle and
 * read back when the view is created again. onStart and onStop swap the margins of the host
 * activity's main_content view while this fragment is started.
 */
package com.calsara.learning.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.MypalClassroomAdapter;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.LiveClient;
import com.calsara.learning.enums.EventType;
import com.calsara.learning.model.EventsModel;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.paging.PaginationScrollListener;
import com.calsara.learning.recievers.DefaultBroadCastReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPALClassesFragment extends BaseFragment {

    /**
     * The latest list of events. It is null when the last response had no items.
     */
    private List<EventsModel> eventsModels=null;
    private RecyclerView rv;
    private LinearLayoutManager linearLayoutManager;
    private MypalClassroomAdapter adapter;
    /**
     * Made visible when a response has no classes and hidden otherwise.
     */
    protected TextView noLiveClasses;

    private SimpleDateFormat formatter;
    /**
     * The day being queried. fetchScheduleClass zeroes its time fields in place before formatting
     * it.
     */
    private Date selectedDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores eventsModels before the receiver is registered and the layout is created.
        readSavedInstanceState(savedInstanceState);

        // The receiver is registered only once for each fragment instance; if one is already in
        // place, it is left alone.
        if(this.getReceiver()==null) {
            registerReceiver(new DefaultBroadCastReceiver(this,getContext()),
                    CallbackAction.MYPAL_CLASSES_LIST.name(), CallbackAction.JOIN_LIVE.name());
        }
        return super.createLayoutView(R.layout.fragment_mypal_classes,inflater,container);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires the stored list to be Serializable at runtime, otherwise a
        // ClassCastException is thrown; a null list passes through.
        outState.putSerializable("eventsModels", (Serializable) eventsModels);
    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            // An unchecked cast back to the list type written in onSaveInstanceState under the
            // same key.
            this.eventsModels = (List<EventsModel>) savedInstanceState.getSerializable("eventsModels");
        }
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        initializeRecyclerview(view);
        noLiveClasses = view.findViewById(R.id.noLiveClass);

        // format for the date parameter of the events request
        formatter = new SimpleDateFormat("MMddyyyy HH:mm:ssZ");
        // The calendar covers one month before to one month after today and shows five dates at a
        // time.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.MONTH, 1);
        startDate.add(Calendar.MONTH, -1);

        HorizontalCalendar horizontalCalendar = new HorizontalCalendar.Builder(view, R.id.calendarView)
                .range(startDate, endDate)
                .datesNumberOnScreen(5)
                .build();
        // Starts on today. The listener replaces it with the picked day and fetches that day's
        // classes.
        this.selectedDate = new Date();
        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                selectedDate = date.getTime();
                fetchScheduleClass();
            }
        });
    }

    @Override
    public void renderUI(String data, String action) {
        // Removes the mask for every action, balancing the broadCastMaskAction in
        // fetchScheduleClass.
        LearningUtil.broadCastUnMaskAction(getContext());
        // valueOf throws IllegalArgumentException for a name outside CallbackAction. The receiver
        // is registered only for the two handled here.
        switch (CallbackAction.valueOf(action)){
            case MYPAL_CLASSES_LIST:
                if (!LearningUtil.isEmpty(data)) {
                    renderClasses(data);
                }
                break;
            case JOIN_LIVE:
                break;
        }
    }

    private void renderClasses(String data) {
        PageResponse<EventsModel> pageResponse = JsonUtils.fromJson(data,
                new TypeToken<PageResponse<EventsModel>>() {
                }.getType());
        this.eventsModels=  pageResponse.getItems();
        // With no items, the empty message is shown and the current adapter is emptied; adapter is
        // still null if no list has been rendered yet.
        if(this.eventsModels == null){
            noLiveClasses.setVisibility(View.VISIBLE);
            if(adapter != null) {
                this.adapter.clear();
            }
        } else {
            noLiveClasses.setVisibility(View.GONE);
            // LinearSnapHelper.attachToRecyclerView throws IllegalStateException when a fling
            // listener is already set, so the helper is attached only on the first response that
            // has items.
            if(rv.getOnFlingListener()==null){
                LinearSnapHelper snapHelper = new LinearSnapHelper();
                snapHelper.attachToRecyclerView(rv);
                rv.setOnFlingListener(snapHelper);
            }
            // A new adapter is made for every response, so the shown list always matches the last
            // response.
            this.adapter = new MypalClassroomAdapter(eventsModels, getContext());
            rv.setAdapter(MyPALClassesFragment.this.adapter);
            rv.setClipToPadding(false);
        }
    }

    private void initializeRecyclerview(View view) {
    // Lookup the recyclerview in the fragment layout
        rv = view.findViewById(R.id.recycler_view_mypal_classes);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.addOnScrollListener(new PaginationScrollListener(this.linearLayoutManager) {
            @Override
            protected void loadMoreItems() {

            }

            @Override
            public int getTotalPageCount() {
                return 0;
            }

            @Override
            public boolean isLastPage() {
                return false;
            }

            @Override
            public boolean isLoading() {
                return false;
            }
        });
    }

    private void fetchScheduleClass() {
        // Clears the time so the request names the start of the picked day in local time. The
        // formatter then writes month, day and four-digit year, then 00:00:00 and the zone offset,
        // such as +0530.
        this.selectedDate.setHours(0);//UI date does not contain time
        this.selectedDate.setMinutes(0);
        this.selectedDate.setSeconds(0);
        String dateParam = formatter.format(this.selectedDate);
        LiveClient client = new LiveClient(getContext());
        Map<String, String> filterParam = new HashMap<>();
        // The request filters on EventType.MYPALCLASS and on the formatted day.
        filterParam.put("et", EventType.MYPALCLASS.name());
        filterParam.put("dt",dateParam);
        LearningUtil.broadCastMaskAction(getContext());
        client.getEvents("/events", filterParam,new DefaultCallback(getContext(), CallbackAction.MYPAL_CLASSES_LIST));
    }

    @Override
    public void onStart() {
        super.onStart();
        // While this fragment is started, main_content keeps only its bottom margin and loses its
        // side margins.
        View mainContent = getActivity().findViewById(R.id.main_content);
        LinearLayout.LayoutParams layoutParams_mainContent = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams_mainContent.setMargins(0,
                0,
                0,
                (int) getContext().getResources().getDimension(R.dimen.home_page_margin));
        mainContent.setLayoutParams(layoutParams_mainContent);
    }

    @Override
    public void onStop() {
        super.onStop();
        View mainContent = getActivity().findViewById(R.id.main_content);
        LinearLayout.LayoutParams layoutParams_mainContent = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // On stop, main_content gets equal side and bottom margins of home_page_margin again.
        layoutParams_mainContent.setMargins((int) getContext().getResources().getDimension(R.dimen.home_page_margin),
                0,
                (int) getContext().getResources().getDimension(R.dimen.home_page_margin),
                (int) getContext().getResources().getDimension(R.dimen.home_page_margin));
        mainContent.setLayoutParams(layoutParams_mainContent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LearningUtil decides from the request and result codes whether to refresh this fragment.
        LearningUtil.refreshFragmentOnBackLive(requestCode, resultCode, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first request is sent here, after onCreateView has set up selectedDate and the
        // formatter.
        fetchScheduleClass();
    }

    @Override
    public void setTitle() {

    }
}
