/*
 * Shows one live classroom event as a set of widgets: a tests list, test scores, questions and,
 * when the course check passes, case studies. WidgetFactory builds each widget, with this fragment
 * as the WidgetContainer whose getContainerView maps it to its layout slot. The host must call
 * setEventsModel, and setReadOnly if needed, before the view is created, because
 * initializeUIComponents, loadData and notification handling all read eventsModel. loadData clears
 * the widget cache, reloads every widget and fetches the student's doubt, whose state drives the
 * raise-hand button icon. renderUI handles the three doubt actions registered with
 * DefaultBroadCastReceiver, while ClassroomReceiver feeds handleMessage, which reloads or edits
 * single widgets.
 */
package com.calsara.learning.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.LiveClient;
import com.calsara.learning.http.WidgetAsyncResponseHandler;
import com.calsara.learning.model.EventDoubtModel;
import com.calsara.learning.model.EventsModel;
import com.calsara.learning.model.NotificationModel;
import com.calsara.learning.model.SubjectModel;
import com.calsara.learning.recievers.ClassroomReceiver;
import com.calsara.learning.recievers.DashboardBroadCastReceiver;
import com.calsara.learning.recievers.DefaultBroadCastReceiver;
import com.calsara.learning.util.AssessmentSubjectsHolder;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.widgets.ClassroomCaseStudiesWidget;
import com.calsara.learning.widgets.ClassroomQuestionWidget;
import com.calsara.learning.widgets.Widget;
import com.calsara.learning.widgets.WidgetAction;
import com.calsara.learning.widgets.WidgetContainer;
import com.calsara.learning.widgets.WidgetFactory;
import com.calsara.learning.widgets.WidgetName;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Class Room Dashboard Fragment
 */
public class ClassRoomDashboardFragment extends BaseFragment implements WidgetContainer, Handler.Callback {

    private DashboardBroadCastReceiver dashboardBroadCastReceiver = null;

    private ClassroomReceiver classroomReceiver = null;

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment;
     * ClassroomReceiver is given it, and its messages reach handleMessage below.
     */
    private final Handler handler = new Handler(this);

    private Context context;

    private ViewGroup classroomTests;

    private ViewGroup classroomTestScores = null;

    private ViewGroup classroomQuestions = null;

    private ViewGroup classroomCaseStudies = null;

    private FloatingActionButton fabRaiseHand;

    /**
     * Cache of built widgets keyed by name, so a notification-driven reload reuses the same widget
     * instead of asking WidgetFactory again; loadData clears it.
     */
    private final Map<WidgetName, Widget> widgetMap = new HashMap<>();

    private EventsModel eventsModel;

    private Map<String, Object> params;

    /**
     * The student's current open doubt for this event, or null when the hand is down; it decides
     * whether a raise-hand tap adds or removes a doubt.
     */
    private EventDoubtModel eventDoubtModel;

    /**
     * Starting at -1 makes the first tap's difference roughly the current epoch time, so the first
     * tap always passes the 10 second check.
     */
    private long lastTapTime = -1;

    private boolean isReadOnly;

    /**
     * Passed to findAndHideViewByCourseAvailability both when inflating and when loading, so the
     * case-studies slot is inflated and loaded under the same condition.
     */
    private static final int SALES_COURSE_ID = 5;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Receivers are registered only while getReceiver() returns null; context is already set
        // because onAttach runs before onCreateView.
        if (getReceiver() == null) {
            registerClassroomReceiver();
        }
        return createLayoutView(R.layout.fragment_classroom, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    /**
     * Widgets will load data from their respective urls in async mode
     */
    private void loadWidgetData(String portalAuthToken, WidgetName widgetName, WidgetAction widgetAction) {
        // The action string matches the IntentFilter registered for dashboardBroadCastReceiver in
        // registerClassroomReceiver.
        WidgetAsyncResponseHandler responseHandler = new WidgetAsyncResponseHandler(context, widgetName, widgetAction);
        responseHandler.setAction("CLASSROOM_DASHBOARD");
        Widget widget;
        if (this.widgetMap.containsKey(widgetName)) {
            widget = this.widgetMap.get(widgetName);
        } else {
            widget = WidgetFactory.getWidget(context, widgetName, portalAuthToken, widgetAction, this);
            this.widgetMap.put(widgetName, widget);
        }
        try {
            if (widget != null) {
                // params is the one shared map created in initializeUIComponents, so this must run
                // after that; each call overwrites eventId and readonly before handing the same
                // map to the widget.
                params.put("eventId", eventsModel.getId());
                params.put("readonly", isReadOnly);
                widget.loadData(responseHandler, params);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void initializeUIComponents(LayoutInflater layoutInflater, ViewGroup container, View view) {
        params = new HashMap<>();
        // inflate widgets and add to respective container views.
        inflateWidgets(layoutInflater, view);
        fabRaiseHand = view.findViewById(R.id.fabRaiseHand);
        FloatingActionButton fabRefresh = view.findViewById(R.id.fabRefresh);
        TextView eventName = view.findViewById(R.id.eventName);
        TextView presenterTxt = view.findViewById(R.id.tvSpeakerName);
        TextView subName = view.findViewById(R.id.tvSubjectName);
        // In read-only mode the raise-hand button is hidden and never gets a click listener, so no
        // doubt can be added or removed from here.
        if (isReadOnly) {
            LearningUtil.hideViews(fabRaiseHand);
        } else {
            fabRaiseHand.setOnClickListener(v -> {
                long currentTapTime = System.currentTimeMillis();

                long diff = currentTapTime - lastTapTime;

                // toSeconds truncates, so a gap of 10.9 s gives 10, which fails the check; for
                // example, taps at t and t+11 s pass, but taps at t and t+10.5 s show the wait
                // toast.
                long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                if (seconds > 10) {
                    lastTapTime = currentTapTime;
                    // Only the request is sent here; eventDoubtModel and the icon change later in
                    // renderUI when the reply arrives.
                    if (eventDoubtModel != null) {
                        removeDoubt(eventDoubtModel);
                    } else {
                        addDoubt();
                    }
                } else {
                    LearningUtil.showToast(context, getString(R.string.wait_for_seconds));
                }
            });
        }

        // A refresh repeats the whole load: cache cleared, every widget rebuilt and the doubt
        // fetched again.
        fabRefresh.setOnClickListener(v -> loadData());
        eventName.setText(eventsModel.getName());
        presenterTxt.setText(getString(R.string.presenter_name, eventsModel.getPresenter()));
        // If the holder has no subject for this id, the subject label keeps whatever text the
        // layout gives it.
        SubjectModel subject = AssessmentSubjectsHolder.getInstance().getSubject(eventsModel.getSubjectId());
        if (subject != null) {
            subName.setText(subject.getName());
        }

    }

    private void fetchDoubts() {
        // Each of the three doubt calls masks the screen first; renderUI unmasks it on the reply.
        LearningUtil.broadCastMaskAction(getContext());
        LiveClient client = new LiveClient(context);
        client.getEventDoubts(eventsModel.getId(), new DefaultCallback(context, CallbackAction.GET_EVENT_DOUBTS));
    }

    private void removeDoubt(EventDoubtModel eventDoubtModel) {
        LearningUtil.broadCastMaskAction(getContext());
        LiveClient client = new LiveClient(context);
        client.removeEventDoubts(eventsModel.getId(), eventDoubtModel.getId(), new DefaultCallback(context, CallbackAction.REMOVE_EVENT_DOUBT));

    }

    private void addDoubt() {
        LearningUtil.broadCastMaskAction(getContext());
        LiveClient client = new LiveClient(context);
        client.addEventDoubts(eventsModel.getId(), new DefaultCallback(context, CallbackAction.ADD_EVENT_DOUBT));
    }


    /**
     * inflates widgets and add their views to container views
     */
    private void inflateWidgets(LayoutInflater layoutInflater, View parentView) {
        classroomTests = parentView.findViewById(R.id.widget_classroom_tests);
        //add tests_list widget to classroomTests container
        layoutInflater.inflate(R.layout.fragment_widget_tests, classroomTests);

        classroomTestScores = parentView.findViewById(R.id.widget_classroom_tests_scores);
        //add assessment_scores widget to classroomTestScores container
        layoutInflater.inflate(R.layout.fragment_widget_assessment_scores, classroomTestScores);

        classroomQuestions = parentView.findViewById(R.id.widget_classroom_questions);
        //add classroom_questions widget to classroomQuestions container
        layoutInflater.inflate(R.layout.fragment_widget_classroom_questions, classroomQuestions);;

        // When this check fails, classroomCaseStudies stays null and getContainerView returns null
        // for the case-studies widget.
        if(LearningUtil.findAndHideViewByCourseAvailability(SALES_COURSE_ID, null)){
            classroomCaseStudies = parentView.findViewById(R.id.widget_classroom_case_studies);
            layoutInflater.inflate(R.layout.fragment_widget_classroom_casestudies,classroomCaseStudies);
        }
    }

    @Override
    public void renderUI(String data, String action) {
        LearningUtil.broadCastUnMaskAction(getContext());
        // valueOf throws IllegalArgumentException for a name that is not a CallbackAction
        // constant.
        CallbackAction callbackAction = CallbackAction.valueOf(action);
        switch (callbackAction) {
            case GET_EVENT_DOUBTS:
                // The doubt is reset before parsing, so an empty reply, "[]" or an unparsable one
                // leaves the hand down.
                eventDoubtModel = null;
                if (!LearningUtil.isEmpty(data) && !data.equals("[]")) {
                    Type type = new TypeToken<List<EventDoubtModel>>() {
                    }.getType();
                    List<EventDoubtModel> doubtModels = JsonUtils.fromJson(data, type);
                    if (doubtModels != null && doubtModels.size() > 0) {
                        // Only the first doubt in the list is kept; further entries are ignored.
                        eventDoubtModel = doubtModels.get(0);
                    }
                    if (eventDoubtModel != null) {
                        fabRaiseHand.setImageResource(R.drawable.raise_hand);
                    } else {
                        fabRaiseHand.setImageResource(R.drawable.hand);
                    }
                } else {
                    fabRaiseHand.setImageResource(R.drawable.hand);
                }
                break;
            case ADD_EVENT_DOUBT:
                // An empty or unparsable reply leaves both eventDoubtModel and the icon unchanged.
                if (!LearningUtil.isEmpty(data)) {
                    Type type = new TypeToken<EventDoubtModel>() {
                    }.getType();
                    EventDoubtModel doubtModel = JsonUtils.fromJson(data, type);
                    if (doubtModel != null) {
                        eventDoubtModel = doubtModel;
                        fabRaiseHand.setImageResource(R.drawable.raise_hand);
                    }
                }
                break;
            case REMOVE_EVENT_DOUBT:
                // The reply body is not read; any REMOVE_EVENT_DOUBT reply lowers the hand if one
                // was up.
                if (eventDoubtModel != null) {
                    eventDoubtModel = null;
                    fabRaiseHand.setImageResource(R.drawable.hand);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // The activity's own fab is hidden while this fragment is started and shown again in
            // onStop.
            LearningUtil.hideViews(getActivity().findViewById(R.id.fab));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            LearningUtil.showViews(getActivity().findViewById(R.id.fab));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Returns the container view for the given widget and action
     */
    @Override
    public ViewGroup getContainerView(WidgetName widgetName, WidgetAction widgetAction) {
        // A slot is returned only when the name and action pair matches; for example, TESTS_LIST
        // with any action other than CLASSROOM_TESTS reaches the break and gets null.
        switch (widgetName) {
            case TESTS_LIST:
                if (widgetAction == WidgetAction.CLASSROOM_TESTS) {
                    return classroomTests;
                }
                break;
            case ASSESSMENT_SCORES:
                if (widgetAction == WidgetAction.ASSESSMENT_GET_MYPAL_CLASSROOM_TEST_SCORES) {
                    return classroomTestScores;
                }
                // falls through to the following checks
            case CLASSROOM_QUESTIONS:
                if (widgetAction == WidgetAction.GET_CLASSROOM_QUESTIONS) {
                    return classroomQuestions;
                }
                // falls through to the following check
            case CLASSROOM_CASE_STUDIES:
                if (widgetAction == WidgetAction.GET_CLASSROOM_CASE_STUDIES) {
                    return classroomCaseStudies;
                }
                break;
        }
        return null;
    }

    @Override
    public void setTitle() {

    }

    /**
     * register classroom receiver
     */
    private void registerClassroomReceiver() {
        // Both receivers take the context stored in onAttach, which has run by the time
        // onCreateView calls this.
        classroomReceiver = new ClassroomReceiver(context, handler);
        dashboardBroadCastReceiver = new DashboardBroadCastReceiver(this, context);
        LearningUtil.registerReceiver(context, classroomReceiver, new IntentFilter("REFRESH_CLASSROOM_TEST"));
        LearningUtil.registerReceiver(context, dashboardBroadCastReceiver, new IntentFilter("CLASSROOM_DASHBOARD"));
        ClassRoomDashboardFragment classRoomDashboardFragment = this;
        // These three action names are exactly the cases renderUI handles.
        registerReceiver(new DefaultBroadCastReceiver(classRoomDashboardFragment, getContext()), CallbackAction.GET_EVENT_DOUBTS.name(), CallbackAction.ADD_EVENT_DOUBT.name(), CallbackAction.REMOVE_EVENT_DOUBT.name());
    }

    /**
     * Handles received classroom notification messages
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Only messages with what equal to 11 are handled, and only while attached to an activity;
        // the method returns false in every case.
        if (msg.what == 11 && getActivity() != null) {

            ClassRoomDashboardFragment fragment = this;
            getActivity().runOnUiThread(() -> {
                Intent intent = (Intent) msg.obj;
                // The intent's "data" extra is JSON for a NotificationModel, whose extraInfo map
                // carries "opt", "eventId" and the ids each case needs.
                String notifyMessage = (String) intent.getExtras().get("data");

                Type tType = new TypeToken<NotificationModel>() {
                }.getType();
                NotificationModel model = JsonUtils.fromJson(notifyMessage, tType);
                Map<String, String> map = model.getExtraInfo();
                String opt = map.get("opt");
                if (LearningUtil.isEmpty(opt)) {
                    return;
                }
                // Notifications for other events are dropped by comparing the event id as a
                // string.
                if (!eventsModel.getId().equals(map.get("eventId"))) {
                    return;
                }
                // parseInt throws NumberFormatException for a non-numeric opt. Case 1 has no
                // break, so it shows the snackbar and then also runs case 2's tests reload. Values
                // without a case are ignored.
                switch (Integer.parseInt(opt)) {
                    case 1:
                        LearningUtil.showSnakbar(getActivity(), getString(R.string.new_test_title), getString(R.string.new_test_added_alert_msg), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    case 2:
                        String portalAuthToken = LearningUtil.getToken(context);
                        loadWidgetData(portalAuthToken, WidgetName.TESTS_LIST, WidgetAction.CLASSROOM_TESTS);
                        break;
                    case 3:
                        fragment.addOrRemoveQuestion(map, true);
                        LearningUtil.showSnakbar(getActivity(), getString(R.string.new_question_title), getString(R.string.new_question_added_alert_msg), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        break;
                    case 4:
                        fragment.addOrRemoveQuestion(map, false);
                        break;
                    case 9:
                        // 9 passes false and 10 passes true as addQuestion, with action true in
                        // both.
                        fragment.addOrRemoveCaseStudy(map, false, true);
                        break;
                    case 10:
                        fragment.addOrRemoveCaseStudy(map, true, true);
                        break;
                    case 6:
                        fragment.handDown(map);
                        break;

                }
            });
        }

        return false;
    }

    /**
     * add or remove question from doubt questions based on message type
     */
    private void addOrRemoveQuestion(Map<String, String> info, boolean addQuestion) {
        String eventId = info.get("eventId");
        // parseInt runs before the eventId and zero checks, so a missing or non-numeric "eqId"
        // throws instead of being skipped.
        int eqId = Integer.parseInt(info.get("eqId"));
        // Nothing happens if this widget has not been built yet, for example before the first
        // load.
        Widget widget = this.widgetMap.get(WidgetName.CLASSROOM_QUESTIONS);
        if (widget != null) {
            ClassroomQuestionWidget questionWidget = (ClassroomQuestionWidget) widget;
            if (!LearningUtil.isEmpty(eventId) && eqId != 0) {
                questionWidget.addOrRemoveQuestion(eqId, addQuestion);
            }
        }
    }

    /**
     * add or remove question from casestudies questions based on message type
     */
    private void addOrRemoveCaseStudy(Map<String, String> info, boolean addQuestion, boolean action) {
        String eventId = info.get("eventId");
        int eqId = Integer.parseInt(info.get("eqId"));
        // Absent when the course check kept case studies from loading, in which case the
        // notification has no effect.
        Widget widget = this.widgetMap.get(WidgetName.CLASSROOM_CASE_STUDIES);
        if (widget != null) {
            ClassroomCaseStudiesWidget questionWidget = (ClassroomCaseStudiesWidget) widget;
            if (!LearningUtil.isEmpty(eventId) && eqId != 0) {
                questionWidget.addOrRemoveCaseStudy(eqId, addQuestion, action);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Each receiver is unregistered only if it was created, since registration happens only
        // when getReceiver() was null.
        if (classroomReceiver != null) {
            LearningUtil.unregisterReceiver(context, classroomReceiver);
        }
        if (dashboardBroadCastReceiver != null) {
            LearningUtil.unregisterReceiver(context, dashboardBroadCastReceiver);
        }
        super.onDestroyView();
    }


    /**
     * load data for widgets
     */
    private void loadData() {
        // Clearing first makes every loadWidgetData call below build a fresh widget through
        // WidgetFactory.
        this.widgetMap.clear();
        String portalAuthToken = LearningUtil.getToken(context);
        loadWidgetData(portalAuthToken, WidgetName.TESTS_LIST, WidgetAction.CLASSROOM_TESTS);
        loadWidgetData(portalAuthToken, WidgetName.CLASSROOM_QUESTIONS, WidgetAction.GET_CLASSROOM_QUESTIONS);
        loadWidgetData(portalAuthToken, WidgetName.ASSESSMENT_SCORES, WidgetAction.ASSESSMENT_GET_MYPAL_CLASSROOM_TEST_SCORES);
        if(LearningUtil.findAndHideViewByCourseAvailability(SALES_COURSE_ID, null)){
            loadWidgetData(portalAuthToken, WidgetName.CLASSROOM_CASE_STUDIES, WidgetAction.GET_CLASSROOM_CASE_STUDIES);
        }
        // Fetching the doubt resynchronises the raise-hand icon with the server on every load and
        // refresh.
        fetchDoubts();
    }


    /**
     * provides fragment's widgets
     */
    public Map<WidgetName, Widget> getWidgetMap() {
        // Returns the live map, so callers see and can change the fragment's cache.
        return this.widgetMap;
    }

    private void handDown(Map<String, String> info) {
        if (eventDoubtModel != null) {
            String edId = info.get("edId");
            // The hand is lowered only when the notification's "edId" equals the stored doubt's
            // id; any other doubt id is ignored.
            if (eventDoubtModel.getId().equals(edId)) {
                eventDoubtModel = null;
                fabRaiseHand.setImageResource(R.drawable.hand);
            }
        }
    }

    public EventsModel getEventsModel() {
        return eventsModel;
    }

    public void setEventsModel(EventsModel eventsModel) {
        // Must be set before the view is created, since initializeUIComponents and loadData
        // dereference it.
        this.eventsModel = eventsModel;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean readOnly) {
        // Read when the view is built and sent as "readonly" with each widget load, so it should
        // be set before the view is created.
        isReadOnly = readOnly;
    }
}
