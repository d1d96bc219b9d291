/*
 * Builds the student dashboard from separate widgets, each inflated into its own placeholder view.
 * On resume, fetchData asks WidgetFactory for a widget per name and action and has it load its
 * data, passing this fragment as the WidgetContainer. The widget then finds its target view
 * through getContainerView. When the subject-analysis widget reports a chapter change,
 * onChapterChange loads the chapter-specific widgets with the chosen subject and chapter. The
 * static fetchData flag and the isAppIntroViewed flag decide whether a resume loads data and
 * whether the app intro runs.
 */
package com.calsara.learning.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.calsara.learning.R;
import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.http.WidgetAsyncResponseHandler;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.User;
import com.calsara.learning.recievers.DashboardBroadCastReceiver;
import com.calsara.learning.util.AppIntro;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.Settings;
import com.calsara.learning.widgets.NewSubjectAnalysisWidget;
import com.calsara.learning.widgets.Widget;
import com.calsara.learning.widgets.WidgetAction;
import com.calsara.learning.widgets.WidgetContainer;
import com.calsara.learning.widgets.WidgetFactory;
import com.calsara.learning.widgets.WidgetName;

import java.util.HashMap;
import java.util.Map;

/**
 * General Dashboard for Student login
 */
public class StudentDashboardFragment extends BaseFragment implements NewSubjectAnalysisWidget.OnChapterChange,
        WidgetContainer {
    private Context context;
    private ViewGroup subAnalysisCard;
    private ViewGroup quickTitbitCard;
    private ViewGroup masterClassesCard;
    private ViewGroup askPalCard;
    private ViewGroup classRoomVideos;
    private ViewGroup gyanVideos;
    private ViewGroup microLearningCard;
    private ViewGroup mypalLiveCard;
    private ViewGroup userTextMarkers;
    private ViewGroup game;
    private ViewGroup chapterConcepts;
    private CardView interactiveBoardCard;
    private CardView quickQuestionCard;
    private ImageView mypalClassesBanner;
    /**
     * While this is false, the next onResume loads nothing and only resets the flag to true, so
     * exactly one resume is skipped.
     */
    public static boolean fetchData = true;

    private AppIntro appIntro;
    /**
     * Loaded from preferences under a key that includes the user id, so each user on the device
     * sees the intro once.
     */
    private boolean isAppIntroViewed;


    public static StudentDashboardFragment newInstance() {
        StudentDashboardFragment fragment = new StudentDashboardFragment();
        return fragment;
    }

    public StudentDashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        registerReceiver(new DashboardBroadCastReceiver(this, context), "DASHBOARD");
        final User user = LearningUtil.getUser(context);
        appIntro = ((HomePageActivity) getActivity()).getAppIntro();
        isAppIntroViewed = LearningUtil.getBoolean(getActivity(), "com.learning.calsara.UserPrefrences",
                "IS_APP_INTRO_VIEWED_V" + user.getId());
        return createLayoutView(R.layout.fragment_student_dashboard, inflater,
                container);
    }

    /**
     * Requests every widget that does not depend on a chapter. VIDEOS and INTERACTIVE_BOARD are
     * each requested twice with different actions, and getContainerView uses the action to tell
     * the two video requests apart.
     */
    private void fetchData() {
        final String token = LearningUtil.getToken(context);

        loadWidgetData(token, WidgetName.SUBJECT_ANALYSIS, WidgetAction.DEFAULT);
        loadWidgetData(token, WidgetName.MYPAL_LIVE, WidgetAction.GET_MYPAL_LIVE_CLASSES);
        loadWidgetData(token, WidgetName.VIDEOS, WidgetAction.CR_VIDEOS);
        loadWidgetData(token, WidgetName.VIDEOS, WidgetAction.ANY_VIDEOS);
        loadWidgetData(token, WidgetName.TITBITS, WidgetAction.TITBITS_GET_SUBJECT);
        loadWidgetData(token, WidgetName.INTERACTIVE_BOARD, WidgetAction.INTERACTIVE_BOARD_GET_COUNSEL_TYPE);
        loadWidgetData(token, WidgetName.INTERACTIVE_BOARD, WidgetAction.INTERACTIVE_BOARD_GET_COUNSEL_REPLY_COUNT);
        loadWidgetData(token, WidgetName.QUICK_QUESTION, WidgetAction.DEFAULT);
        loadWidgetData(token, WidgetName.GAME, WidgetAction.DEFAULT);
    }

    /**
     * A name the factory returns no widget for is skipped. An exception from one widget is caught
     * here, so the remaining calls in fetchData still run.
     */
    private void loadWidgetData(String token, WidgetName name, WidgetAction action) {
        final WidgetAsyncResponseHandler handler = new WidgetAsyncResponseHandler(context, name, action);
        final Widget widget = WidgetFactory.getWidget(context, name, token, action, this);
        if (widget != null) {
            try {
                widget.loadData(handler);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as the overload above, but it passes the subject and chapter map to the widget. While
     * the intro has not been viewed, it also registers each widget as an app-intro target.
     */
    private void loadWidgetData(String token, WidgetName name, WidgetAction action, Map<String, Object> data) {
        final WidgetAsyncResponseHandler handler = new WidgetAsyncResponseHandler(context, name, action);
        final Widget widget = WidgetFactory.getWidget(context, name, token, action, this);
        if (widget != null) {
            try {
                widget.loadData(handler, data);
                if (!isAppIntroViewed)
                    widget.addAppIntroTarget(appIntro);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Clears the context so it is not held after detaching. Any callback that runs after this sees
     * null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void clearComponents() {
        subAnalysisCard = null;
        quickTitbitCard = null;
        userTextMarkers = null;
        interactiveBoardCard = null;
        quickQuestionCard = null;
        super.clearComponents();
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater,
                                       ViewGroup container, View view) {
        // The click lambda below reads context through this captured reference at click time, not
        // at setup time.
        final StudentDashboardFragment fragment = this;
        inflateWidgets(inflater, view);
        mypalClassesBanner = view.findViewById(R.id.classroomBanner);
        // The banner is made visible only when the "enable.mypal.classroom" setting is on. Its
        // click listener is attached either way.
        if (Settings.getInstance().getBoolean("enable.mypal.classroom")) {
            LearningUtil.showViews(mypalClassesBanner);
        }
        mypalClassesBanner.setOnClickListener(v -> {
            MyPALClassesFragment fragment1 = new MyPALClassesFragment();
            LearningUtil.replaceFragment((FragmentActivity) fragment.context,
                    R.id.main_content, fragment1, Tag.MyPALClassroomClasses, true);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A receiver is registered here only when none exists, such as after the one made in
        // onCreateView was released. This one is built without the fragment reference.
        if (fetchData) {
            if (getReceiver() == null)
                registerReceiver(new DashboardBroadCastReceiver(context), "DASHBOARD");
            fetchData();
            startAppIntro();
        } else {
            fetchData = true;
        }
    }


    /**
     * Each placeholder is looked up in the dashboard layout and its widget layout is inflated into
     * it as children. These are the views getContainerView later returns.
     */
    private void inflateWidgets(LayoutInflater inflater, View view) {

        subAnalysisCard = view.findViewById(R.id.widget_subject_analysis);
        inflater.inflate(R.layout.fragment_widget_subjectanalysis,
                subAnalysisCard);

        mypalLiveCard = view.findViewById(R.id.widget_mypalLive);
        inflater.inflate(R.layout.fragment_widget_mypal_live,
                mypalLiveCard);

        quickTitbitCard = view.findViewById(R.id.widget_titbit);
        inflater.inflate(R.layout.fragment_widget_titbit,
                quickTitbitCard);

        userTextMarkers = view.findViewById(R.id.widget_usertextmarkers);
        inflater.inflate(R.layout.fragment_widget_usertextmarkers,
                userTextMarkers);

        interactiveBoardCard = view.findViewById(R.id.widget_interactiveboard);
        inflater.inflate(R.layout.fragment_widget_interactive_board,
                interactiveBoardCard);

        classRoomVideos = view.findViewById(R.id.widget_classRoomvideos);
        inflater.inflate(R.layout.fragment_widget_videos, classRoomVideos);

        gyanVideos = view.findViewById(R.id.widget_gyanVideos);
        inflater.inflate(R.layout.fragment_widget_videos, gyanVideos);


        quickQuestionCard = view.findViewById(R.id.widget_quickquestion);
        inflater.inflate(R.layout.fragment_widget_quickquestion,
                quickQuestionCard);

        askPalCard = view.findViewById(R.id.widget_askpal);
        inflater.inflate(R.layout.fragment_askpal_widget,
                askPalCard);


        chapterConcepts = view.findViewById(R.id.widget_chapterConcepts);
        inflater.inflate(R.layout.fragment_widget_concepts,
                chapterConcepts);

        game = view.findViewById(R.id.widget_game);
        inflater.inflate(R.layout.fragment_widget_game,
                game);
    }

    @Override
    public void renderUI(String data, String command) {
    }

    @Override
    public void setTitle() {
    }

    /**
     * setRefreshFlag runs for every result. For request code 1 with RESULT_OK, detaching and
     * re-attaching this fragment in one transaction recreates its view hierarchy, so onCreateView,
     * initializeUIComponents and onResume run again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setRefreshFlag();
        FragmentTransaction transaction = null;
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (getFragmentManager() != null)
                transaction = getFragmentManager().beginTransaction();
        }

        if (transaction != null) {
            transaction.detach(this).attach(this).commit();
        }
    }

    /**
     * Called by the subject-analysis widget when the chapter changes, and loads the three
     * chapter-bound widgets with the same map. isAppIntroViewed is set only afterwards, so intro
     * targets are added on the first chapter change only.
     */
    @Override
    public void onChapterChange(Subject subject, Chapter chapter) {
        final String token = LearningUtil.getToken(context);
        final Map<String, Object> data = new HashMap<>();
        data.put("subject", subject);
        data.put("chapter", chapter);
        loadWidgetData(token, WidgetName.USER_CHAPTER_MARKERS, WidgetAction.DEFAULT, data);
        loadWidgetData(token, WidgetName.ASK_PAL, WidgetAction.FETCH_ASKPAL_RECOMMENDATION, data);
        loadWidgetData(token, WidgetName.CHAPTERCONCEPTS, WidgetAction.DEFAULT, data);
        isAppIntroViewed = true;

    }

    @Override
    public ViewGroup getContainerView(WidgetName name, WidgetAction action) {
        switch (name) {
            case MYPAL_LIVE:
                return mypalLiveCard;
            case SUBJECT_ANALYSIS:
                return subAnalysisCard;
            case INTERACTIVE_BOARD:
                return interactiveBoardCard;
            case TITBITS:
                return quickTitbitCard;
            case QUICK_QUESTION:
                return quickQuestionCard;
            case USER_CHAPTER_MARKERS:
                return userTextMarkers;
            case VIDEOS:
                if (action == WidgetAction.CR_VIDEOS) {
                    return classRoomVideos;
                } else {
                    return gyanVideos;
                }
            case MASTERCLASSES:
                return masterClassesCard;
            case ASK_PAL:
                return askPalCard;
            case MICRO_LEARNING:
                return microLearningCard;
            case CHAPTERCONCEPTS:
                return chapterConcepts;
            case GAME:
                return game;
        }
        return null;
    }

    /**
     * Runs on each resume that loads data, but the activity starts the intro only while the user
     * has not viewed it yet.
     */
    private void startAppIntro() {
        if (!isAppIntroViewed) {
            HomePageActivity homePageActivity = ((HomePageActivity) getActivity());
            homePageActivity.setupAndStartAppIntro();
        }
    }


}
