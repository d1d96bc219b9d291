/*
 * Shows an event's classroom case studies in a horizontal, snapping list and keeps that list in
 * step with later additions and removals. Loading takes two requests. loadData asks the live
 * service for the event's case studies. _renderWidget turns that reply into ids and asks the
 * content service for their content. renderCaseStudies then joins each content entry to its case
 * study through eventCaseStudyModelMap and refreshes the adapter. addOrRemoveCaseStudy makes the
 * same two-request trip for a single id, and eventId, set in loadData, must be in place before any
 * request.
 */
package com.calsara.learning.widgets;

import static com.calsara.learning.util.LearningUtil.arrayToString;
import static com.calsara.learning.util.LearningUtil.broadCastMaskAction;
import static com.calsara.learning.util.LearningUtil.broadCastServerError;
import static com.calsara.learning.util.LearningUtil.broadCastUnMaskAction;
import static com.calsara.learning.util.LearningUtil.hideViews;
import static com.calsara.learning.util.LearningUtil.showErrorDialog;
import static com.calsara.learning.util.LearningUtil.showToast;
import static com.calsara.learning.util.LearningUtil.showViews;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calsara.learning.R;
import com.calsara.learning.adapter.ClassroomCaseStudyRVAdapter;
import com.calsara.learning.client.ContentClient;
import com.calsara.learning.client.LiveClient;
import com.calsara.learning.client.ResponseCallback;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.listeners.SubmitQuestionListener;
import com.calsara.learning.model.EventCaseStudyModel;
import com.calsara.learning.model.SPRContent;
import com.calsara.learning.model.UserEventQuestionModel;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassroomCaseStudiesWidget extends AbstractWidget implements SubmitQuestionListener {

    /**
     * Key in the content reply whose value holds the JSON array of case study content.
     */
    private static final String CONTENT_KEY = "content";
    final Context context;
    private String eventId;
    RecyclerView rvClassroomCaseStudies;
    private TextView noClassroomCaseStudies;
    /**
     * Maps a case study id to its event model. It is filled in _renderWidget and read by
     * renderCaseStudies to attach content that arrives later; a repeated id keeps only the last
     * model.
     */
    private Map<Integer, EventCaseStudyModel> eventCaseStudyModelMap = new HashMap<>();
    /**
     * Backing list handed to the adapter when the adapter is built; renderCaseStudies appends to
     * it and then notifies the adapter.
     */
    private List<EventCaseStudyModel> eventCaseStudyModels;

    /**
     * Views are looked up before setClassroomCaseStudyRVAdapter runs, because that method
     * dereferences rvClassroomCaseStudies.
     */
    ClassroomCaseStudiesWidget(Context context, WidgetName widgetName, String authToken, WidgetAction action, BaseFragment fragment) {
        super(context, widgetName, authToken, action, fragment);
        this.context = context;
        this.authToken = authToken;
        noClassroomCaseStudies = getContainerView().findViewById(R.id.noClassroomCaseStudies);
        rvClassroomCaseStudies = getContainerView().findViewById(R.id.rv_classroom_case_studies);

        setClassroomCaseStudyRVAdapter();
    }


    @Override
    void _renderWidget(String response) {
        // Only GET_CLASSROOM_CASE_STUDIES is handled; any other action leaves the views unchanged.
        switch (this.widgetAction) {
            case GET_CLASSROOM_CASE_STUDIES:
                Type caseStudies = new TypeToken<List<EventCaseStudyModel>>() {
                }.getType();
                List<EventCaseStudyModel> caseStudyList = JsonUtils.fromJson(response, caseStudies);
                // A null parse result and an empty array both show the empty-state text and hide
                // the list.
                if (caseStudyList == null || caseStudyList.size() == 0) {
                    showViews(this.noClassroomCaseStudies);
                    hideViews(this.rvClassroomCaseStudies);
                } else {
                    // Each id is collected for the content query and indexed in the map. For
                    // example, replies for ids 4 and 9 give the id list [4, 9] and map entries 4
                    // and 9, so content for 9 can later find its model.
                    List<Integer> caseStudyIds = new ArrayList<>();
                    for (EventCaseStudyModel eventCaseStudyModel : caseStudyList) {
                        caseStudyIds.add(eventCaseStudyModel.getCaseStudyId());
                        eventCaseStudyModelMap.put(eventCaseStudyModel.getCaseStudyId(), eventCaseStudyModel);
                    }
                    ContentClient contentClient = new ContentClient(context);
                    ResponseCallback getCaseStudyCallback = new ResponseCallback() {
                        @Override
                        public void processResponse(final Context context, Bundle bundle) {
                            // The content reply arrives under the bundle's data key. Rendering is
                            // posted to the UI thread because renderCaseStudies changes views, and
                            // the callback's context must be an Activity for this cast to work.
                            final String data = bundle.getString("data");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    renderCaseStudies(data);
                                }
                            });
                        }
                    };

                    // The ids are joined into a single caseStudyIds query parameter, so one
                    // request fetches content for every case study in the reply.
                    String strCaseStudyIds = arrayToString(caseStudyIds);
                    contentClient.getCaseStudies("/learning/api/content/casestudies" + "?caseStudyIds=" + strCaseStudyIds,
                            getCaseStudyCallback);
                }

        }
    }

    /**
     * Reads the array under CONTENT_KEY and matches each entry to a model in
     * eventCaseStudyModelMap by its sprData id. Matched models get their content and are appended
     * for display. An entry whose id has no model, say 7 when the map holds 4 and 9, is dropped. A
     * null array returns before any view changes, and malformed JSON or a missing key is caught
     * and only printed.
     */
    public void renderCaseStudies(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String caseStudyData = jsonObject.getString(CONTENT_KEY);
            List<SPRContent> list = JsonUtils.fromJson(caseStudyData, new TypeToken<List<SPRContent>>() {
            }.getType());
            if (list == null) return;
            for (SPRContent sprContent : list) {
                EventCaseStudyModel eventCaseStudyModel = eventCaseStudyModelMap.get(sprContent.getSprData().getId());
                if (eventCaseStudyModel != null) {
                    eventCaseStudyModel.setSprContent(sprContent);
                    eventCaseStudyModels.add(eventCaseStudyModel);
                }
            }
            LearningUtil.hideViews(noClassroomCaseStudies);
            LearningUtil.showViews(rvClassroomCaseStudies);
            if (rvClassroomCaseStudies.getAdapter() != null) {
                rvClassroomCaseStudies.getAdapter().notifyDataSetChanged();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the backing list and the adapter, and lays the list out horizontally so that one
     * item snaps into place after a fling.
     */
    private void setClassroomCaseStudyRVAdapter() {
        eventCaseStudyModels = new ArrayList<>();
        ClassroomCaseStudyRVAdapter caseStudyRVAdapter = new ClassroomCaseStudyRVAdapter(context, eventCaseStudyModels);
        LinearLayoutManager linearLayoutManager
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvClassroomCaseStudies.setLayoutManager(linearLayoutManager);
        LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
        // attachToRecyclerView throws IllegalStateException when the view already has a fling
        // listener, so the snap helper is attached only when none is set.
        if (rvClassroomCaseStudies.getOnFlingListener() == null)
            linearSnapHelper.attachToRecyclerView(rvClassroomCaseStudies);
        rvClassroomCaseStudies.setClipToPadding(false);
        rvClassroomCaseStudies.setAdapter(caseStudyRVAdapter);
        ViewCompat.setNestedScrollingEnabled(rvClassroomCaseStudies, false);
        rvClassroomCaseStudies.setNestedScrollingEnabled(false);
    }


    /**
     * optionsMap maps a question id to the chosen option id. With question 12 and the map {12:
     * 40}, the model gets option 40 and is submitted. With no entry for 12, the user is asked to
     * pick an option and nothing is sent.
     */
    @Override
    public void onSubmitQuestion(final UserEventQuestionModel userEventQuestionModel
            , Map<Integer, Integer> optionsMap) {
        Integer optionId = optionsMap.get(userEventQuestionModel.getEventQuestion().getQuestion().getId());
        if (optionId != null) {
            userEventQuestionModel.setOptionId(optionId);
            submitAnswer(userEventQuestionModel);
        } else {
            showToast(context, "Please select option");
        }
    }

    /**
     * Masks the screen, posts the answer to the live service, and unmasks on the UI thread
     * whatever the outcome. On success, the id from the server reply is copied onto the submitted
     * model and the adapter is refreshed.
     */
    private void submitAnswer(final UserEventQuestionModel userEventQuestionModel) {
        broadCastMaskAction(context);
        final ClassroomCaseStudiesWidget classroomCaseStudiesWidget = this;
        LiveClient liveClient = new LiveClient(context);
        liveClient.submitUserEventQuestion(userEventQuestionModel, (context, b) -> {
            broadCastMaskAction(classroomCaseStudiesWidget.context);
            ((Activity) classroomCaseStudiesWidget.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    broadCastUnMaskAction(classroomCaseStudiesWidget.context);
                    if (!b.getBoolean("hasError")) {
                        Type reference = new TypeToken<UserEventQuestionModel>() {
                        }.getType();
                        UserEventQuestionModel eventQuestionModel = JsonUtils.fromJson(b.getString("data"), reference);
                        if (eventQuestionModel != null)
                            userEventQuestionModel.setId(eventQuestionModel.getId());
                        ClassroomCaseStudyRVAdapter caseStudyRVAdapter
                                = (ClassroomCaseStudyRVAdapter) classroomCaseStudiesWidget.rvClassroomCaseStudies.getAdapter();
                        if (caseStudyRVAdapter != null)
                            caseStudyRVAdapter.notifyDataSetChanged();
                    }
                }
            });
        });
    }

    /**
     * Reads eventId, so loadData must have set it first.
     */
    private void fetchClassroomCaseStudies(AsyncHttpResponseHandler responseHandler) {
        LiveClient liveClient = new LiveClient(context);
        liveClient.getLiveEventCaseStudies(eventId, responseHandler);
    }

    @Override
    public void loadData(AsyncHttpResponseHandler responseHandler, Map<String, Object> params) {
        // The eventId entry must be a String or absent. Any other type throws ClassCastException
        // here, and an absent entry leaves eventId null for every later request.
        this.eventId = (String) params.get("eventId");
        fetchClassroomCaseStudies(responseHandler);
    }

    @Override
    void modifyComponentsVisibility(Activity activity, int visibility) {
    }

    /**
     * Adding fetches the case study only when the adapter has no item with this id, and removing
     * drops it only when present. The view switches to the empty-state text once the adapter is
     * empty. Without an adapter, an add still fetches and a remove does nothing.
     */
    public void addOrRemoveCaseStudy(int id, boolean adding, boolean insertViewInStart) {
        EventCaseStudyModel caseStudyAvailable = null;
        ClassroomCaseStudyRVAdapter classroomCaseStudyRVAdapter
                = (ClassroomCaseStudyRVAdapter) rvClassroomCaseStudies.getAdapter();
        if (classroomCaseStudyRVAdapter != null)
            caseStudyAvailable = classroomCaseStudyRVAdapter.isItemAvailable(id);

        if (adding) {
            if (caseStudyAvailable == null)
                addEventCaseStudyModel(id, insertViewInStart);
        } else {
            if (caseStudyAvailable != null) {
                classroomCaseStudyRVAdapter.remove(caseStudyAvailable);
                if (classroomCaseStudyRVAdapter.getItemCount() == 0)
                    showAdapterItems(false);
            }
        }
    }

    /**
     * Fetches the event's record for one case study. Once that record parses, the list is shown
     * and the content request starts, but the item is added only when the second reply arrives. A
     * failed or unparsable reply changes nothing.
     */
    private void addEventCaseStudyModel(int caseStudyId, boolean insertViewInStart) {
        ResponseCallback responseCallback = (context, b) -> {
            if (!b.getBoolean("hasError")) {
                Type reference = new TypeToken<EventCaseStudyModel>() {
                }.getType();
                EventCaseStudyModel eventCaseStudyModel = JsonUtils.fromJson(b.getString("data"), reference);
                if (eventCaseStudyModel == null) return;

                ClassroomCaseStudyRVAdapter caseStudyRVAdapter
                        = (ClassroomCaseStudyRVAdapter) rvClassroomCaseStudies.getAdapter();
                if (caseStudyRVAdapter != null) {
                    setSprContentInEventCaseStudyModel(eventCaseStudyModel, caseStudyRVAdapter, insertViewInStart);
                }
                showAdapterItems(true);
            }
        };
        new LiveClient(context).getEventCaseStudy(eventId, caseStudyId, responseCallback);
    }

    /**
     * Masks the screen, then requests this case study's content by id. The reply is handled on the
     * UI thread, and the mask is lifted in both outcomes. An error is broadcast and shown in a
     * dialog with its message. Parsed content is set on the model, which is then added to the
     * adapter with insertViewInStart passed through.
     */
    private void setSprContentInEventCaseStudyModel(EventCaseStudyModel eventCaseStudyModel, ClassroomCaseStudyRVAdapter caseStudyRVAdapter, boolean insertViewInStart) {
        ContentClient contentClient = new ContentClient(context);
        ResponseCallback responseCallback = (context, b) -> {
            Activity activity = (Activity) context;
            activity.runOnUiThread(() -> {
                broadCastUnMaskAction(context);
                boolean hasError = b.getBoolean("hasError");
                if (hasError) {
                    final String errMsg = b.getString("errMsg");
                    broadCastServerError(context, b);
                    showErrorDialog(context, errMsg);
                } else {
                    Type reference = new TypeToken<SPRContent>() {
                    }.getType();
                    SPRContent sprContent = JsonUtils.fromJson(b.getString("data"), reference);
                    if (sprContent != null) {
                        eventCaseStudyModel.setSprContent(sprContent);
                        caseStudyRVAdapter.add(eventCaseStudyModel, insertViewInStart);
                    }
                }
            });
        };

        broadCastMaskAction(context);
        contentClient.getCaseStudy("/learning/api/content/casestudies" + "/" + eventCaseStudyModel.getCaseStudyId(), responseCallback);
    }

    /**
     * true shows the list and hides the empty-state text, and false does the reverse.
     */
    private void showAdapterItems(boolean val) {
        if (val) {
            hideViews(noClassroomCaseStudies);
            showViews(rvClassroomCaseStudies);
        } else {
            showViews(noClassroomCaseStudies);
            hideViews(rvClassroomCaseStudies);
        }
    }


}
