/*
 * Lists assignment events in pages of 40 and handles uploading notes to an assignment and deleting
 * one. Requests go through LiveClient with a callback for their action. The LiveEventReceiver
 * registered in onCreateView listens for the three actions renderUI handles, and renderUI parses
 * the JSON and updates the adapter. loadFirstPage resets paging and clears the list, while the
 * PaginationScrollListener advances currentPage and calls loadNextPage as the user scrolls;
 * isLoading and isLastPage tell the listener whether another load may start. A successful upload
 * or delete reloads from the first page.
 */
package com.calsara.learning.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.AssignmentAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.LiveClient;
import com.calsara.learning.enums.EventType;
import com.calsara.learning.listeners.NotesListener;
import com.calsara.learning.model.EventsModel;
import com.calsara.learning.model.Filtering;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.paging.PaginationScrollListener;
import com.calsara.learning.recievers.LiveEventReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AssignmentListFragment extends BaseFragment implements View.OnClickListener, NotesListener {

    /**
     * currentPage is zero-based, and the request uses currentPage + 1, so the server's pageNo
     * starts at 1.
     */
    private static final int PAGE_START = 0;

    private TextView noAssignment;
    private RecyclerView rv;
    private AssignmentAdapter adapterPage;
    private List<EventsModel> eventModelLst = null;
    private LinearLayoutManager linearLayoutManager;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Taken from the latest response and reported to the scroll listener as the total page count.
     */
    private int TOTAL_PAGES = 0;
    private int currentPage = PAGE_START;
    private Bundle bundle;
    /**
     * Page size sent in the URL; a response with any other item count marks the last page.
     */
    private final int limit = 40;
    /**
     * Holds 1 between loadFirstPage and its response, so renderUI treats those items as a fresh
     * first page.
     */
    private int firstPage = 0;
    private Filtering filtering = new Filtering();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Restores the saved paging state and upload bundle before the layout is built.
        readSavedInstanceState(savedInstanceState);
        // Registers one receiver for all three actions; nothing is registered while a receiver is
        // already held.
        if (getReceiver() == null)
            registerReceiver(new LiveEventReceiver(this, getContext()),
                    CallbackAction.ASSIGNMENT_LIST.name(),
                    CallbackAction.FILE_UPLOAD.name(),
                    CallbackAction.DELETE_ASSIGNMENT.name());
        View layoutView = super.createLayoutView(R.layout.fragment_assignment_list, inflater, container);
        return layoutView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the bundle so onActivityResult can still read the event id if the fragment is
        // recreated while the file picker is open.
        outState.putSerializable("eventModelLst", (Serializable) eventModelLst);
        outState.putInt("TOTAL_PAGES", TOTAL_PAGES);
        outState.putInt("currentPage", currentPage);
        outState.putBundle("bundle", bundle);
    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            eventModelLst = (List<EventsModel>) savedInstanceState.getSerializable("eventModelLst");
            TOTAL_PAGES = savedInstanceState.getInt("TOTAL_PAGES");
            currentPage = savedInstanceState.getInt("currentPage");
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View layoutView) {
        initializeRecyclerview(layoutView, filtering);
        noAssignment = layoutView.findViewById(R.id.no_assignment);
        TextView assignmentHeader = layoutView.findViewById(R.id.assignmentHeader);
        ImageView assignmentHeaderImg = layoutView.findViewById(R.id.assignmentHeaderImg);
        assignmentHeader.setOnClickListener(this);
        assignmentHeaderImg.setOnClickListener(this);

    }

    @Override
    public void renderUI(String data, String action) {
        // Clears the mask broadcast sent before each request.
        LearningUtil.broadCastUnMaskAction(getContext());
        // CallbackAction.valueOf throws IllegalArgumentException for an action string that names
        // no constant.
        switch (CallbackAction.valueOf(action)) {
            case ASSIGNMENT_LIST:
                if (!LearningUtil.isEmpty(data)) {
                    LearningUtil.showViews(rv);
                    PageResponse<EventsModel> eventsPageResponse = JsonUtils.fromJson(data, new TypeToken<PageResponse<EventsModel>>() {}.getType());
                    eventsPageResponse.setCurrentPage(eventsPageResponse.getCurrentPage());
                    eventsPageResponse.setTotalPages(eventsPageResponse.getTotalPages());
                    eventModelLst = eventsPageResponse.getItems();
                    TOTAL_PAGES = eventsPageResponse.getTotalPages();
                    currentPage = eventsPageResponse.getCurrentPage();
                    if (eventModelLst != null) {
                        noAssignment.setVisibility(View.GONE);
                        // firstPage goes back to 0, so the following pages take the else branch.
                        if (firstPage == 1) {
                            firstPage = 0;
                            // An empty first page hides the list and shows the no-assignment label.
                            if (eventModelLst.size() == 0) {
                                LearningUtil.hideViews(rv);
                                noAssignment.setVisibility(View.VISIBLE);
                            }
                            adapterPage.addAll(eventModelLst);
                            // Example: 40 items means more may follow; 25 sets isLastPage, and the
                            // listener stops asking for pages.
                            if (eventModelLst.size() != limit) {
                                isLastPage = true;
                            }

                        } else {
                            // Clears the flag set in loadMoreItems, so the listener may request
                            // the next page.
                            isLoading = false;
                            adapterPage.addAll(eventModelLst);
                            if (eventModelLst.size() != limit) {
                                isLastPage = true;
                            }
                        }
                    } else {
                        noAssignment.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case FILE_UPLOAD:
                if (!LearningUtil.isEmpty(data)) {
                    // Upload counts as successful only when the "notesurls" entry is a non-empty
                    // list; otherwise no message is shown and the list is not reloaded.
                    Map<String,List<String>> urls = JsonUtils.fromJson(data,new TypeToken<Map<String,List<String>>>(){}.getType());
                    if(urls.size()>0) {
                        List<String> noteslist = urls.get("notesurls");
                        if ( noteslist != null && noteslist.size()> 0) {
                            LearningUtil.showMessageDialog(getContext(), getContext().getString(R.string.assignment_uploaded_success_msg));
                            loadFirstPage(null);
                        }
                    }
                }
                break;
            case DELETE_ASSIGNMENT:
                if (!LearningUtil.isEmpty(data)) {
                    // The response body is a single JSON boolean.
                    boolean deleted = JsonUtils.fromJson(data, new TypeToken<Boolean>() {
                    }.getType());
                    if (deleted) {
                        LearningUtil.showMessageDialog(getContext(), getContext().getString(R.string.assignment_deleted_success_msg));
                        loadFirstPage(null);
                    } else
                        LearningUtil.showErrorDialog(getContext(), getContext().getString(R.string.assignment_failed_delete_msg));
                }
                break;

        }

    }


    private void initializeRecyclerview(View layoutView, final Filtering filtering) {
        rv = layoutView.findViewById(R.id.recyclerView);
        adapterPage = new AssignmentAdapter(getContext());
        adapterPage.setNotesListener(this);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(linearLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapterPage);
        // The overrides below report the paging flags, and the listener uses them to decide when
        // to call loadMoreItems.
        rv.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {

            @Override
            protected void loadMoreItems() {
                // Marked as loading before the request, so scroll events that arrive while it is
                // in flight see isLoading as true.
                isLoading = true;
                currentPage += 1;
                loadNextPage(filtering);
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
    }

    /**
     * Resets paging so the request asks for pageNo 1 and renderUI treats the reply as a new first
     * page.
     */
    private void loadFirstPage(Filtering filtering) {
        firstPage = 1;
        currentPage = PAGE_START;
        isLastPage = false;
        if (adapterPage.getItemCount() > 0) {
            adapterPage.clear();
        }
        fetchScheduleAssignment();
    }

    private void loadNextPage(Filtering filtering) {
        // When offline, the increment from loadMoreItems is undone and isLoading is cleared, so
        // the same page is requested on the next scroll.
        if (!LearningUtil.isOffline(getContext())) {
            fetchScheduleAssignment();
        } else {
            currentPage -= 1;
            isLoading = false;
        }
    }

    /**
     * Example: page 3 gives "/events?pageNo=3&pageSize=40&et=" followed by EventType.ASSIGNMENT as
     * a string.
     */
    private String getUrl(int page) {
        return "/events?pageNo=" + page + "&pageSize=" + limit + "&et=" + EventType.ASSIGNMENT.toString();
    }
    private void fetchScheduleAssignment() {
        // Masks the UI until renderUI unmasks it for the ASSIGNMENT_LIST reply.
        LearningUtil.broadCastMaskAction(getContext());
        LiveClient liveClient = new LiveClient(getContext());
        BaseCallback scheduleCalback = CallbackFactory.getCallback(getContext(), CallbackAction.ASSIGNMENT_LIST);
        // Example: the first load has currentPage 0 and asks for pageNo 1; after one scroll
        // currentPage is 1 and it asks for pageNo 2.
        liveClient.getEvents(getUrl(currentPage + 1), scheduleCalback);

    }

    @Override
    public void onClick(View v) {

        // Tapping either the header text or its image reloads the list from the first page.
        switch (v.getId()) {
            case R.id.assignmentHeader:
            case R.id.assignmentHeaderImg:
                adapterPage.clear();
                currentPage = 0;
                loadFirstPage(null);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reloads from the first page whenever the activity is created; adapterPage already exists
        // because onCreateView built the UI first.
        adapterPage.clear();
        currentPage = 0;
        loadFirstPage(null);
    }

    @Override
    public void onAddAssignment(EventsModel eventsModel) {
        bundle = new Bundle();
        // The event id is read back in onActivityResult
        bundle.putString("id", eventsModel.getId());

        // openFileExplore may return null, in which case no picker is started; the picker result
        // arrives in onActivityResult under request code 100.
        Intent intent = LearningUtil.openFileExplore(getContext(), eventsModel);
        if (intent != null)
            startActivityForResult(intent, 100,bundle);
    }

    @Override
    public void onDeleteAssignment(EventsModel eventsModel) {
        LearningUtil.broadCastMaskAction(getContext());
        LiveClient liveClient = new LiveClient(getContext());
        // The boolean result comes back through the DELETE_ASSIGNMENT branch of renderUI.
        DefaultCallback callback = new DefaultCallback(getContext(), CallbackAction.DELETE_ASSIGNMENT);
        liveClient.deleteNotes(getDeleteUrl(eventsModel), callback);
    }

    /**
     * Example: event "e1" with user assignment "u7" gives "/events/e1/userassignments/u7"; the
     * event must have a user assignment.
     */
    private String getDeleteUrl(EventsModel eventsModel) {
        return "/events/" + eventsModel.getId() + "/userassignments/" + eventsModel.getUserAssignment().getId();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A picker returning OK under code 100 uploads the chosen file, and its result arrives as
        // FILE_UPLOAD. Other OK results refresh through refreshFragmentOnBackLive. A cancelled
        // result for any request code triggers a back press.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 100){
                // Reads the id stored in onAddAssignment, so bundle must have been set by
                // onAddAssignment or restored from saved state.
                LearningUtil.addNotes(getContext(),bundle.getString("id"),data);
            }else {
                super.onActivityResult(requestCode, resultCode, data);
                LearningUtil.refreshFragmentOnBackLive(requestCode, resultCode, this);
            }
        }else if(resultCode == Activity.RESULT_CANCELED){
            ((Activity)getContext()).onBackPressed();
        }

    }

    @Override
    public void setTitle() {

    }
    /**
     * Gives the assignment events URL without any paging parameters.
     */
    public String getDataURL(){
        return "/events?et=ASSIGNMENT";

    }
}
