/*
 * Shows one chapter as a header with its name, subject and a test-progress bar, above a five-tab
 * pager, and offers buttons that load a chapter analysis, load titbits or create a warm-up test.
 * Identity and counts are set through the setters or restored from the saved bundle, and must be
 * in place before the view is created, since onCreateView hands them to a ChapterReceiver and
 * initializeUIComponents draws the header from them. Requests broadcast a mask, then call a client
 * with a callback whose extras carry "chap_name". renderUI takes a response by action name, opens
 * the matching dialog or popup, then broadcasts an unmask.
 */
package com.calsara.learning.fragments;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.TabPagerAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.TestClient;
import com.calsara.learning.client.UserContentClient;
import com.calsara.learning.enums.NotificationType;
import com.calsara.learning.enums.Screen;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.enums.TestType;
import com.calsara.learning.model.ChapterAnalysis;
import com.calsara.learning.model.SubjectAnalysis;
import com.calsara.learning.model.SubjectInsight;
import com.calsara.learning.model.TestRequest;
import com.calsara.learning.model.UserTitbits;
import com.calsara.learning.recievers.ChapterReceiver;
import com.calsara.learning.useractivity.UserActivityLogger;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Relies on BaseFragment for receiver registration, layout creation, notificationModel and the
 * extra params read back in the render methods.
 */
public class ChapterFragment extends BaseFragment {

    private String chapterName;
    private String subjectName;
    private int subjectId;
    /**
     * Total tests in the chapter; the divisor for the progress percentage, so zero means no
     * percentage is drawn.
     */
    private int testCount;
    /**
     * Tests taken; the numerator of the progress percentage and part of the progress-bar tooltip.
     */
    private int testTakenCount;
    private int chapterId;
    /**
     * Set in onAttach and used for client construction, broadcasts, string lookups and casts to
     * FragmentActivity, so the host must be a FragmentActivity.
     */
    private Context context;
    private BroadcastReceiver receiver = null;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView chapterNameText;
    private TextView subjectNameText;
    private TextView percentageText;
    private ProgressBar pgSubProgressBar;
    private LinearLayout ivChaAnalysis;
    private FloatingActionButton ivWarmup;
    private LinearLayout ivTitbits;
    /**
     * Only passed on to the ChapterReceiver and kept across saved state; this class does not read
     * it otherwise.
     */
    private int subProPrc;
    /**
     * Chooses which tab opens first; may come from the setter, the saved bundle or findNSetScreen.
     */
    private Screen screen;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        // Must run before the receiver is built, because the receiver is given subjectId,
        // subjectName and subProPrc as values at construction; restoring afterwards would leave it
        // with defaults after a recreation.
        readSavedInstanceState(savedInstanceState);

        // context is already set here because onAttach runs before onCreateView in the fragment
        // lifecycle.
        receiver =
                new ChapterReceiver(this, context, getSubjectId(), getSubjectName(), getSubProPrc());
        // These four action names are the same four strings that renderUI tests for.
        super.registerReceiver(receiver, "SUBJECT_ANALYSIS_ACTION", "CHAPTER_INSIGHT_ACTION",
                "CHAPTER_SUB_TEST_ANALYSIS_ACTION", "CHAPTER_TITBITS_ACTION");
        // Logs the view against the subject, with the chapter as a one-element list.
        UserActivityLogger.log(getContext(), Action.SYNOPSIS_VIEW, subjectId,
                Arrays.asList(chapterId));
        return super.createLayoutView(R.layout.fragment_chapter, layoutInflater, container);
    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * Goes back to the chapter list of the same subject by replacing the main content fragment.
     */
    @Override
    public void back(final Context context) {
        final ChapterListFragment chapterListFragment = new ChapterListFragment();
        chapterListFragment.setSubjectId(subjectId);
        chapterListFragment.setSubjectName(subjectName);
        LearningUtil
                .replaceFragment(getActivity(), R.id.main_content, chapterListFragment,
                        Tag.ChapterContent);
    }


    /**
     * Wires the header, tabs, pager and buttons; works from the fields, so the setters or restored
     * state must already hold the chapter data.
     */
    @Override
    public void initializeUIComponents(final LayoutInflater inflater, final ViewGroup container,
                                       final View view) {
        chapterNameText = (TextView) view.findViewById(R.id.chapterNameId);
        subjectNameText = (TextView) view.findViewById(R.id.cd_subName);
        percentageText = (TextView) view.findViewById(R.id.proPercentage);
        pgSubProgressBar = (ProgressBar) view.findViewById(R.id.cd_chaprogressbar);
        ivChaAnalysis = (LinearLayout) view.findViewById(R.id.cha_analysis);
        ivWarmup = (FloatingActionButton) view.findViewById(R.id.cha_warmup);
        ivTitbits = (LinearLayout) view.findViewById(R.id.cha_titbits);

        pgSubProgressBar.setMax(100);
        chapterNameText.setText(chapterName);
        subjectNameText.setText(subjectName);

        // Stays 0 when there are no tests, so the animation below runs from 0 to 0 and
        // percentageText keeps its layout text.
        int actualPercentage = 0;

        // The guard avoids dividing by zero. Integer division truncates: 3 taken of 8 gives 300 /
        // 8 = 37, shown as "37%".
        if (getTestCount() > 0) {
            actualPercentage = Math.abs(getTestTakenCount() * 100 / getTestCount());
            pgSubProgressBar.setProgress(actualPercentage);
            percentageText.setText(String.valueOf(actualPercentage) + "%");
        }
        // Restarts the bar from 0 and animates up to the percentage over two seconds, so the
        // setProgress call above only sets the end value.
        ObjectAnimator animation =
                ObjectAnimator.ofInt(pgSubProgressBar, "progress", 0, actualPercentage);
        animation.setDuration(2000);
        animation.start();

        tabLayout = (TabLayout) view.findViewById(R.id.chap_tabLayout);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#FF0000"));
        // One density-independent pixel turned into pixels, for example density 2.0 gives a
        // 2-pixel indicator.
        tabLayout.setSelectedTabIndicatorHeight((int) (1 * getResources().getDisplayMetrics().density));
        // Grey for unselected tab text, white for the selected tab.
        tabLayout.setTabTextColors(Color.parseColor("#727272"), Color.parseColor("#ffffff"));
        // Gives every tab a custom view copied from its layout icon and text; the selection
        // listener below finds tab_icon inside getCustomView(), so each tab needs this view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            final RelativeLayout relativeLayout =
                    (RelativeLayout) inflater.inflate(R.layout.tab_chapter_actions, tabLayout, false);
            final TextView tabTextView = (TextView) relativeLayout.findViewById(R.id.tab_title);
            final ImageView tabImageView = (ImageView) relativeLayout.findViewById(R.id.tab_icon);
            tabImageView.setImageDrawable(tab.getIcon());
            tabTextView.setText(tab.getText());
            tab.setCustomView(relativeLayout);
        }
        viewPager = (ViewPager) view.findViewById(R.id.cha_pager);
        // One page per tab, so the adapter's page count follows the tabs declared in the layout.
        final TabPagerAdapter adapterTabPager =
                new TabPagerAdapter(this.getChildFragmentManager(), tabLayout.getTabCount(), this);
        // Runs before the switch below, so a matching notification overrides any screen from the
        // setter or saved bundle.
        findNSetScreen();

        viewPager.setAdapter(adapterTabPager);
        // A limit of 5 keeps every page of the five tabs alive instead of rebuilding them on
        // swipe.
        viewPager.setOffscreenPageLimit(5);

        // SYNOPSIS opens page 1, PREV_Q page 3 and CHAPTER_CONTENT page 0; null or any other value
        // keeps the pager default. The tab is selected by hand because the pager-to-tab listener
        // is only added further down.
        if (screen != null) {
            switch (screen) {
                case SYNOPSIS:
                    viewPager.setCurrentItem(1);
                    tabLayout.getTabAt(1).select();
                    break;
                case CHAPTER_CONTENT:
                    viewPager.setCurrentItem(0);
                    break;
                case PREV_Q:
                    viewPager.setCurrentItem(3);
                    tabLayout.getTabAt(3).select();
                    break;
            }
        }

        // Keeps the tab strip in step with swipes; together with the next listener the pager and
        // tabs follow each other both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // Swaps icons on selection: the chosen tab gets its active drawable and every other tab
        // gets its "_uns" drawable.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Each case reaches tabs 0 to 4 by index, so it assumes exactly five tabs, each
                // with the custom view set above. Tabs 0 and 1 use the same active and inactive
                // drawables.
                switch (tab.getPosition()) {
                    case 0:
                        tab.setIcon(R.drawable.n_chapter_content);
                        ((ImageView) tab.getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_content);
                        // Reset icons of the unselected tabs
                        ((ImageView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_content_uns);
                        ((ImageView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_video_uns);
                        ((ImageView) tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_pq_uns);
                        ((ImageView) tabLayout.getTabAt(4).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_rm_uns);
                        break;
                    case 1:
                        tab.setIcon(R.drawable.n_chapter_content);
                        ((ImageView) tab.getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_content);
                        // Reset icons of the unselected tabs
                        ((ImageView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_content_uns);
                        ((ImageView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_video_uns);
                        ((ImageView) tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_pq_uns);
                        ((ImageView) tabLayout.getTabAt(4).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_rm_uns);
                        break;
                    case 2:
                        ((ImageView) tab.getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_video);
                        ((ImageView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_content_uns);
                        ((ImageView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_content_uns);
                        ((ImageView) tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_pq_uns);
                        ((ImageView) tabLayout.getTabAt(4).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_rm_uns);
                        break;
                    case 3:
                        ((ImageView) tab.getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_pq);
                        ((ImageView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_content_uns);
                        ((ImageView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_content_uns);
                        ((ImageView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_video_uns);
                        ((ImageView) tabLayout.getTabAt(4).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_rm_uns);
                        break;
                    case 4:
                        ((ImageView) tab.getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_rm);
                        ((ImageView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_content_uns);
                        ((ImageView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_content_uns);
                        ((ImageView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_video_uns);
                        ((ImageView) tabLayout.getTabAt(3).getCustomView().findViewById(R.id.tab_icon))
                                .setImageResource(R.drawable.n_chapter_pq_uns);
                        break;
                }
            }

            // Unselection needs nothing, since the newly selected tab's case resets every other
            // icon.
            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
            }

            // Reselecting a tab leaves its icons as they are.
            @Override
            public void onTabReselected(final TabLayout.Tab tab) {
            }
        });

        final ImageView zoomView = (ImageView) view.findViewById(R.id.cha_zoomContent);
        final ViewGroup rl = (ViewGroup) view.findViewById(R.id.rl_main);
        final ViewGroup rlChaActions = (ViewGroup) view.findViewById(R.id.rl_cha_actions);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Toggles a zoomed view of the content; any visibility other than GONE, INVISIBLE
        // included, counts as shown, so the header, the action row and the warm-up button are
        // hidden together, with the minimum height cleared first.
        zoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (rl.getVisibility() != View.GONE) {
                    rl.setMinimumHeight(0);
                    LearningUtil.hideViews(rl, rlChaActions, ivWarmup);
                } else {
                    LearningUtil.showViews(rl, rlChaActions, ivWarmup);
                }
            }
        });

        // Formats the taken and total counts into the tooltip string, for example 3 and 8.
        final String chapterTestsTitle =
                context.getString(R.string.cha_tests_count, getTestTakenCount(), getTestCount());
        TooltipCompat.setTooltipText(pgSubProgressBar, chapterTestsTitle);

        // Each button passes the current chapter id and name to its handler.
        ivChaAnalysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inflateAnalysis(chapterId, chapterName);
            }
        });

        ivWarmup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createWarmUpTest(chapterId, chapterName);
            }
        });

        ivTitbits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inflateTitbits(chapterId, chapterName);
            }
        });
    }

    /**
     * Analysis goes straight to fetchData.
     */
    private void inflateAnalysis(int chapId, String chapName) {
        fetchData(chapId, chapName);
    }

    /**
     * Titbits go straight to fetchTitbitsData.
     */
    private void inflateTitbits(int chapId, String chapName) {
        fetchTitbitsData(chapId, chapName);
    }

    /**
     * Masks the screen, then asks for the chapter's titbits. The callback carries "chap_name", the
     * key that getChapterNameFromParams reads when the dialog is titled.
     */
    private void fetchTitbitsData(int chapId, String chapName) {

        LearningUtil.broadCastMaskAction(context);

        final UserContentClient userContentClient = new UserContentClient(context);
        final BaseCallback baseCallback =
                CallbackFactory.getCallback(context, CallbackAction.CHAPTER_TITBITS);

        final Bundle extras = new Bundle();
        extras.putString("chap_name", chapName);
        baseCallback.setExtraParams(extras);

        userContentClient.getChapterTitbits(baseCallback, chapId);

    }

    /**
     * Builds a warm-up test request for this single chapter with answers shown and the test
     * published, and hands it to LearningUtil to create it for the activity.
     */
    private void createWarmUpTest(int chapId, String chapName) {
        final FragmentActivity activity = (FragmentActivity) context;
        final List<Integer> chapterIds = new ArrayList<Integer>(1);
        chapterIds.add(chapId);
        final TestRequest testRequest = new TestRequest();
        testRequest.setChapterIds(chapterIds);
        testRequest.setTypeId(TestType.WARMUP.getType());
        testRequest.setDisplayAnswers(1);
        testRequest.setIsPublish(1);
        LearningUtil.createUserTest(activity, testRequest);
    }

    /**
     * Same pattern as fetchTitbitsData, but it asks TestClient for this chapter's test analysis
     * with the CHAPTER_SUB_ANALYSIS callback.
     */
    private void fetchData(int chapId, String chapName) {
        LearningUtil.broadCastMaskAction(context);

        final TestClient analyticsClient = new TestClient(context);
        final BaseCallback baseCallback =
                CallbackFactory.getCallback(context, CallbackAction.CHAPTER_SUB_ANALYSIS);

        final Bundle extras = new Bundle();
        extras.putString("chap_name", chapName);
        baseCallback.setExtraParams(extras);

        analyticsClient.fetchChapterTestAnalysis(chapId, baseCallback);
    }

    /**
     * Each known action renders first and then broadcasts an unmask; an unknown action does
     * nothing, so no unmask is sent for it.
     */
    @Override
    public void renderUI(final String response, final String action) {
        if ("SUBJECT_ANALYSIS_ACTION".equals(action)) {
            renderSubjectAnalysis(response);
            LearningUtil.broadCastUnMaskAction(context);
        } else if ("CHAPTER_SUB_TEST_ANALYSIS_ACTION".equals(action)) {
            renderChapterSubTestAnalysis(response);
            LearningUtil.broadCastUnMaskAction(context);
        } else if ("CHAPTER_INSIGHT_ACTION".equals(action)) {
            // The insight response is not passed on; the popup reads its text from stored
            // preferences.
            renderSubjectInsight();
            LearningUtil.broadCastUnMaskAction(context);
        } else if ("CHAPTER_TITBITS_ACTION".equals(action)) {
            renderChapterTitbitsAnalysis(response);
            LearningUtil.broadCastUnMaskAction(context);
        }

    }

    /**
     * Parses a list and uses only its first element's aggregate stats, so the response must hold
     * at least one entry. The dialog is headed with the subject name.
     */
    public void renderSubjectAnalysis(final String response) {
        final Type listType = new TypeToken<List<SubjectAnalysis>>() {
        }.getType();
        final List<SubjectAnalysis> subAnalyses = JsonUtils.fromJson(response, listType);
        final SparseArray<SparseIntArray> mapFromResponse =
                LearningUtil.convertAggrStatsToMap(subAnalyses.get(0).getAggrStats());
        final AnalysisDialogFragmentWindow analysisDialogFragmentWindow =
                new AnalysisDialogFragmentWindow();
        analysisDialogFragmentWindow.setHeaderSuffix(subjectName);
        analysisDialogFragmentWindow.setStatsMap(mapFromResponse);
        analysisDialogFragmentWindow.showNow(getChildFragmentManager(), "Chapter_Analysis");

    }

    /**
     * Like renderSubjectAnalysis, but the header is the chapter name from the callback extras,
     * which is null when there are no extras.
     */
    public void renderChapterSubTestAnalysis(final String response) {
        final Type listType = new TypeToken<List<ChapterAnalysis>>() {
        }.getType();
        final List<ChapterAnalysis> chapterAnalyses = JsonUtils.fromJson(response, listType);
        final String chapterName = getChapterNameFromParams();
        final SparseArray<SparseIntArray> subtestMap =
                LearningUtil.convertAggrStatsToMap(chapterAnalyses.get(0).getAggrStats());
        final AnalysisDialogFragmentWindow analysisDialogFragmentWindow =
                new AnalysisDialogFragmentWindow();
        analysisDialogFragmentWindow.setHeaderSuffix(chapterName);
        analysisDialogFragmentWindow.setStatsMap(subtestMap);
        analysisDialogFragmentWindow.showNow(getChildFragmentManager(), "Chapter_Analysis");
    }

    /**
     * Parses the titbits; when the list is empty it is replaced by one placeholder entry with ids
     * -1 and the "no titbit found" text, so the dialog always has at least one row.
     */
    public void renderChapterTitbitsAnalysis(final String response) {
        final Type listType = new TypeToken<List<UserTitbits>>() {
        }.getType();
        List<UserTitbits> tbList = JsonUtils.fromJson(response, listType);
        final String chapterName = getChapterNameFromParams();

        if (tbList.size() <= 0) {
            tbList = new ArrayList<UserTitbits>();
            final UserTitbits userTb = new UserTitbits();
            userTb.setUserTitbitId(-1);
            userTb.setId(-1);
            userTb.setMarkId(-1);
            userTb.setDescription(context.getResources().getString(R.string.tb_notitbitfound));
            tbList.add(userTb);
        }
        final List<Map<Integer, UserTitbits>> tbMaps = LearningUtil.convertTitbitsToMap(tbList);
        final TitbitsDialogFragmentWindow titbitsDialogFragmentWindow =
                new TitbitsDialogFragmentWindow();
        titbitsDialogFragmentWindow.setChapterName(chapterName);
        titbitsDialogFragmentWindow.setTbMap(tbMaps);
        titbitsDialogFragmentWindow.showNow(getChildFragmentManager(), "Chapter_Titbits");
    }

    /**
     * Reads the insight JSON saved under the SUBJECT_INSIGHT key and shows its description in a
     * full-screen, focusable popup centred on the activity's decor view.
     */
    public void renderSubjectInsight() {
        final FragmentActivity activity = (FragmentActivity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        SubjectInsight subInsight = new SubjectInsight();

        String strSubIns = LearningUtil
                .getString(context, "com.learning.calsara.UserPrefrences",
                        "SUBJECT_INSIGHT");
        Type listType = new TypeToken<SubjectInsight>() {
        }.getType();
        // Replaces the empty object created above with the parsed value, which needs a stored
        // insight string.
        subInsight = JsonUtils.fromJson(strSubIns, listType);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // full-screen focusable popup showing the insight text
        View popupView =
                inflater.inflate(R.layout.fragment_chapter_popup_insight, null, false);
        TextView txtInsight = (TextView) popupView.findViewById(R.id.tv_chainsight);
        txtInsight.setText(subInsight.getDescription());
        PopupWindow popupWindow = new PopupWindow(popupView, width, height, true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    /**
     * Maps a PREVIOUS_QUESTION notification to PREV_Q and a SYNOPSIS notification to SYNOPSIS by
     * comparing enum names. With no notification, or any other type, screen keeps its current
     * value.
     */
    private void findNSetScreen() {
        if (notificationModel != null && notificationModel.getNotificationType().name()
                .equals(NotificationType.PREVIOUS_QUESTION.name())) {
            screen = Screen.PREV_Q;
        } else if (notificationModel != null && notificationModel.getNotificationType().name()
                .equals(NotificationType.SYNOPSIS.name())) {
            screen = Screen.SYNOPSIS;
        }
    }


    /**
     * Returns null when no extras were set.
     */
    @Nullable
    private String getChapterNameFromParams() {
        final Bundle bundle = getExtraParams();
        return bundle != null ? bundle.getString("chap_name") : null;
    }

    @Override
    public void setTitle() {
    }

    /**
     * Hides the activity's main floating button while this fragment is started; onStop shows it
     * again, so the two calls stay paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        LearningUtil.hideViews(getActivity().findViewById(R.id.fab));
    }

    @Override
    public void onStop() {
        super.onStop();
        LearningUtil.showViews(getActivity().findViewById(R.id.fab));
    }


    @Override
    public Tag getFragmentTag() {
        return Tag.ChapterContent;
    }

    /**
     * Stores every field that onCreateView and initializeUIComponents need. screen is written as
     * its enum name and only when set.
     */
    @Override
    public void saveInstanceState(final Bundle savedInstanceState) {
        super.saveInstanceState(savedInstanceState);
        savedInstanceState.putString("chapterName", chapterName);
        savedInstanceState.putString("subjectName", subjectName);
        savedInstanceState.putInt("subjectId", subjectId);
        savedInstanceState.putInt("testCount", testCount);
        savedInstanceState.putInt("testTakenCount", testTakenCount);
        savedInstanceState.putInt("chapterId", chapterId);
        savedInstanceState.putInt("subProPrc", subProPrc);
        if (screen != null) {
            savedInstanceState.putString("screen", screen.name());
        }
    }

    /**
     * A null bundle changes nothing, which keeps values from the setters on first creation.
     * Missing int keys read back as 0, and screen is only restored when its key is present, so
     * Screen.valueOf always gets a saved name.
     */
    @Override
    public void readSavedInstanceState(final Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            chapterName = savedInstanceState.getString("chapterName");
            subjectName = savedInstanceState.getString("subjectName");
            subjectId = savedInstanceState.getInt("subjectId");
            testCount = savedInstanceState.getInt("testCount");
            testTakenCount = savedInstanceState.getInt("testTakenCount");
            chapterId = savedInstanceState.getInt("chapterId");
            subProPrc = savedInstanceState.getInt("subProPrc");
            if (savedInstanceState.containsKey("screen")) {
                screen = Screen.valueOf(savedInstanceState.getString("screen"));
            }
        }
    }

    /**
     * The setters below only hold values; set them before the fragment's view is created, since
     * they are read then.
     */
    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(final String chapterName) {
        this.chapterName = chapterName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(final String subjectName) {
        this.subjectName = subjectName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(final int subjectId) {
        this.subjectId = subjectId;
    }

    public int getTestCount() {
        return testCount;
    }

    public void setTestCount(final int testCount) {
        this.testCount = testCount;
    }

    public int getTestTakenCount() {
        return testTakenCount;
    }

    public void setTestTakenCount(final int testTakenCount) {
        this.testTakenCount = testTakenCount;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(final int chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * Read once, when the receiver is built in onCreateView.
     */
    public void setSubProPrc(int subProPrc) {
        this.subProPrc = subProPrc;
    }

    public int getSubProPrc() {
        return subProPrc;
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * Picks the starting tab, but a matching notification in findNSetScreen replaces it.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
    }
}
