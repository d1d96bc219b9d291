/*
 * Shows the outcome of a finished test: score, right and wrong counts, numerical and grace marks,
 * time taken, aggregate charts, related tests, reward points, related concepts and videos. The
 * caller hands over the result, test URL and flags through setters before the view is created, and
 * onCreateView then picks the full result layout or a plain message layout. Related tests, rewards
 * and unknown-question concept ids come back through the registered receiver into renderUI, which
 * dispatches on the action name. Concepts and videos use direct success callbacks posted to the UI
 * thread, and the concept response chains into the video request. The isNewTest flag controls the
 * reward delay, the reward animation and the warmup feedback shown on stop.
 */
package com.calsara.learning.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.adapter.AggrResultPagerAdapter;
import com.calsara.learning.adapter.RelatedTestsPagerAdapter;
import com.calsara.learning.adapter.common.ItemSelectRVAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.RewardsNProductCatalogClient;
import com.calsara.learning.client.TestClient;
import com.calsara.learning.client.UserTestClient;
import com.calsara.learning.client.VideoClient;
import com.calsara.learning.enums.AggrType;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.feedback.FeedbackManager;
import com.calsara.learning.model.Chapter;
import com.calsara.learning.model.ChapterConceptModel;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.TestBean;
import com.calsara.learning.model.UserTestDetail;
import com.calsara.learning.model.UserTestResult;
import com.calsara.learning.model.VideoModel;
import com.calsara.learning.model.items.ConceptItem;
import com.calsara.learning.recievers.UserTestResultBroadCastReceiver;
import com.calsara.learning.useractivity.UserActivityLogger;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.Get;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.RewardsInflater;
import com.calsara.learning.util.UserSubjectsHolder;
import com.xiaofeng.flowlayoutmanager.Alignment;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserTestResultFragment extends BaseFragment {

    /**
     * Captured in onAttach and used for resources, clients, broadcasts and the casts to Activity,
     * FragmentActivity and HomePageActivity.
     */
    private Context context;
    private UserTestResult userTestResult;
    private Button checkAnswers;
    private Button askPal;
    private TextView rightAns;
    private TextView totalQuestions;
    private TextView wrongAns;
    private TextView score;
    private TextView totalTimeTaken;
    /**
     * When true, initializeUIComponents shows the check-answers button and wires it to reopen the
     * test.
     */
    private boolean showAnswers;
    /**
     * Fixed in onCreateView from whether a result was set; it decides the layout and which widgets
     * are bound and later cleared.
     */
    private boolean resultAvailable;
    /**
     * Marks a result shown right after a test was taken; it adds a one-second delay before the
     * rewards request, plays the reward animation and triggers warmup feedback once on stop.
     */
    private boolean isNewTest;
    /**
     * Used to reopen the test for answer checking, to fetch unknown-question concept ids and to
     * derive the user test id for the rewards request.
     */
    private String userTestUrl;
    private TextView avgTimeTaken;
    private TextView msgText;
    /**
     * Taken from the result; -1 means no chapter, and then chapter and subject stay null.
     */
    int chapterId;

    private ViewPager aggrResultPager = null;
    private ViewPager relatedTestsPager = null;
    /**
     * Only read by logActivity, which adds it to the metadata as "utId" when a chapter is known.
     */
    private int userTestId;

    private Button btnWarmUpAgain;

    private TextView numericalQsnScore;
    private TextView numQSnScoreLine;
    private TableRow numQsnScoreRow;
    private TextView graceMarks;
    private TextView graceMarksLine;
    private TableRow graceMarksRow;

    private TextView uqConceptRev;


    private RecyclerView conceptsRV;
    private Chapter chapter;
    private RecyclerView videosRV;
    private ViewGroup conceptsGroup;
    private ViewGroup videosGroup;
    private Subject subject;
    private TextView warmupsReq;
    private TextView rewardsTV;
    private ViewGroup rewardsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Computed only here, so setUserTestResult must be called before the view is created; a
        // result set later does not change the layout chosen.
        resultAvailable = this.userTestResult != null;
        if (resultAvailable) {
            // The receiver gets this fragment and the three action names that renderUI handles, so
            // their responses come back here.
            registerReceiver(new UserTestResultBroadCastReceiver(this, context), "RELATED_TESTS",
                    CallbackAction.REWARDS_FOR_TEST.name(),
                    CallbackAction.GET_UNKNOWN_QUESTIONS_CONCEPT_IDS.name());
            View layoutView = createLayoutView(R.layout.fragment_usertestresult, inflater, container);
            // The three requests start while the view is built; their replies arrive
            // asynchronously and fill in the pager, rewards and concept sections.
            fetchRelatedTests();
            fetchRewards();
            fetchConcepts();
            return layoutView;
        }
        return createLayoutView(R.layout.fragment_msg, inflater, container);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Warmup feedback appears on the first stop after a new test only, because the flag is
        // cleared right after.
        if (isNewTest) {
            FeedbackManager.getFeedbackManager().showWarmupFeedback(context);
        }
        isNewTest = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setTitle(){
        // The title is set on the hosting activity, so context must be an Activity.
        String title = getResources().getString(R.string.test_result_title);
        ((Activity) context).setTitle(title);
    }

    public void setUserTestResult(UserTestResult userTestResult) {
        this.userTestResult = userTestResult;
    }

    public void setUserTestUrl(String userTestUrl) {
        this.userTestUrl = userTestUrl;
    }

    public boolean isShowAnswers() {
        return showAnswers;
    }

    public void setShowAnswers(boolean showAnswers) {
        this.showAnswers = showAnswers;
    }

    /**
     * The new fragment reads the test URL from its arguments under "testURL" and replaces the main
     * content, reached through the MyTestList tag.
     */
    private void navigateToUserTestFragment(View view) {
        Bundle b = new Bundle();
        b.putString("testURL", userTestUrl);
        UserTestFragment userTestFragment = new UserTestFragment();
        userTestFragment.setArguments(b);
        LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, userTestFragment, Tag.MyTestList);
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View layoutView) {
        if (resultAvailable) {
            // Outer keys 1 and 2 each hold counts keyed by aggregate type; the whole map also
            // feeds the chart pager below.
            SparseArray<SparseIntArray> aggrStatsMap = LearningUtil.convertAggrStatsToMap(userTestResult.getAggrStats());
            chapterId = userTestResult.getChapterId();
            // Without a chapter, logging carries no subject or concept, and the revision screen
            // gets no names.
            if (chapterId != -1) {
                chapter = UserSubjectsHolder.getInstance().getChapter(chapterId);
                subject = UserSubjectsHolder.getInstance().getSubject(chapter.getClassSubjectId());
            }
            SparseIntArray aggrStatsMapSubjective = aggrStatsMap.get(1);
            SparseIntArray aggrStatsMapObjective = aggrStatsMap.get(2);
            // Right and wrong counts come only from the key-1 map; SparseIntArray.get returns 0
            // for a missing type, so an absent type shows as 0.
            int right = aggrStatsMapSubjective.get(AggrType.RIGHT.getAggrType());
            int wrong = aggrStatsMapSubjective.get(AggrType.WRONG.getAggrType());
            totalQuestions = (TextView) layoutView.findViewById(R.id.totalQId);
            totalQuestions.setText(String.valueOf(userTestResult.getTotalQCnt()));
            rightAns = (TextView) layoutView.findViewById(R.id.rightAnsId);
            rightAns.setText(String.valueOf(right));
            wrongAns = (TextView) layoutView.findViewById(R.id.wrongAnsId);
            wrongAns.setText(String.valueOf(wrong));

            numericalQsnScore = (TextView) layoutView.findViewById(R.id.numQsnScore);
            numQSnScoreLine = (TextView) layoutView.findViewById(R.id.numQsnScoreLine);
            numQsnScoreRow = (TableRow) layoutView.findViewById(R.id.numQsnScoreRow);

            graceMarks = (TextView) layoutView.findViewById(R.id.graceMarks);
            graceMarksLine = (TextView) layoutView.findViewById(R.id.graceMarksLine);
            graceMarksRow = (TableRow) layoutView.findViewById(R.id.graceMarksRow);

            // The numerical score row is shown only for a non-null, positive count of numerical
            // questions.
            if (userTestResult.getNumericalQCnt() != null && userTestResult.getNumericalQCnt() > 0) {
                LearningUtil.showViews(numQsnScoreRow, numQSnScoreLine);
                numericalQsnScore.setText(String.valueOf(userTestResult.getNumericalScore()));
            }
            if (userTestResult.getGraceMarks() != 0) {
                LearningUtil.showViews(graceMarksLine, graceMarksRow);
                // Integer division gives the number of questions the grace marks cover: 6 grace
                // marks at 2 per question show "6(3)", and 5 at 2 show "5(2)".
                Integer graceQ = userTestResult.getGraceMarks() / userTestResult.getMarksPerQuestion();
                graceMarks.setText(String.valueOf(userTestResult.getGraceMarks() + "(" + graceQ + ")"));
            }


            score = (TextView) layoutView.findViewById(R.id.scoreId);
            String scoreTxt = userTestResult.getScore() + "/" + userTestResult.getOutOf();
            score.setText(scoreTxt);

            String totalTimeString = context.getResources().getString(R.string.not_available_text);
            String avgTimeString = context.getResources().getString(R.string.not_available_text);

            // A zero total leaves both times as the not-available text, since the average is
            // formatted only inside this branch.
            if (userTestResult.getTotalTime() != 0) {
                // Only values above 60 are split: 125 seconds becomes "2 mins 5 secs", while
                // exactly 60 stays "60 secs".
                if (userTestResult.getTotalTime() > 60) {
                    int totalTimeM = userTestResult.getTotalTime() / 60;
                    int totalTimeS = userTestResult.getTotalTime() % 60;
                    totalTimeString = String.format("%d mins %d secs", totalTimeM, totalTimeS);
                } else
                    totalTimeString = userTestResult.getTotalTime() + " secs";

                if (userTestResult.getAvgTimePerQ() > 60) {
                    int avgTimeM = userTestResult.getAvgTimePerQ() / 60;
                    int avgTimeS = userTestResult.getAvgTimePerQ() % 60;
                    avgTimeString = String.format("%d mins %d secs", avgTimeM, avgTimeS);
                } else
                    avgTimeString = userTestResult.getAvgTimePerQ() + " secs";
            }
            totalTimeTaken = (TextView) layoutView.findViewById(R.id.timeTakenId);
            totalTimeTaken.setText(totalTimeString);

            avgTimeTaken = (TextView) layoutView.findViewById(R.id.avgTimeSpentPerQ);
            avgTimeTaken.setText(avgTimeString);

            // When answers are not to be shown, the button is left as the layout defines it and
            // gets no listener.
            if (showAnswers) {
                checkAnswers = (Button) layoutView.findViewById(R.id.btnCheckAnswer);
                checkAnswers.setVisibility(View.VISIBLE);
                checkAnswers.setOnClickListener(view -> {
                    navigateToUserTestFragment(view);
                    logActivity(view.getContext(), Action.CHECK_ANSWERS);
                });
            }
            aggrResultPager = (ViewPager) layoutView.findViewById(R.id.resultsChartPager);
            AggrResultPagerAdapter aggrResultPagerAdapter = new AggrResultPagerAdapter(aggrStatsMap,
                    getChildFragmentManager());
            aggrResultPager.setAdapter(aggrResultPagerAdapter);

            relatedTestsPager = (ViewPager) layoutView.findViewById(R.id.relatedTestsPager);

            askPal = (Button) layoutView.findViewById(R.id.askPal);
            warmupsReq = (TextView) layoutView.findViewById(R.id.warmpsReq);
            // Pending warmups take priority and replace the ask button with a count message; a
            // real chapter id (not -1 and not 0) enables recommendations; otherwise the button is
            // hidden.
            if (userTestResult.getWarmupsReq() > 0) {
                askPal.setVisibility(View.GONE);
                warmupsReq.setVisibility(View.VISIBLE);
                warmupsReq.setText(context.getString(R.string.ask_pal_popup_text, userTestResult.getWarmupsReq()));
            } else if (userTestResult.getChapterId() != -1 && userTestResult.getChapterId() != 0) {
                askPal.setOnClickListener(view -> {
                    navigateToRecommendation();
                    logActivity(view.getContext(), Action.ASKPAL_VIEW);
                });
            }else {
                askPal.setVisibility(View.GONE);
            }

            uqConceptRev = (TextView) layoutView.findViewById(R.id.rc_uqConcpetRevision);
            // With no unknown questions the revision link is hidden; otherwise the selection is
            // logged once while the view is set up.
            if (userTestResult.getUnknownQuestions() == null || userTestResult.getUnknownQuestions().size() == 0) {
                uqConceptRev.setVisibility(View.GONE);
            } else {
                logActivity(getContext(), Action.UNKNWN_Q_SEL);
            }
            // The click masks the screen and requests concept ids for the unknown questions; the
            // reply reaches renderUKQuestions, which unmasks it.
            uqConceptRev.setOnClickListener(view -> {
                LearningUtil.broadCastMaskAction(context);
                BaseCallback baseCallback = CallbackFactory.getCallback(context, CallbackAction.GET_UNKNOWN_QUESTIONS_CONCEPT_IDS);
                new UserTestClient(context).fetchUQConceptIds(userTestUrl, "UQ", baseCallback);
                logActivity(view.getContext(), Action.REVISE_UNKNW_Q);
            });

            // Filled and revealed later by renderRewardsForTest.
            rewardsTV = (TextView) layoutView.findViewById(R.id.rewards);
            rewardsLayout = (ViewGroup) layoutView.findViewById(R.id.rewardsLayout);

            // related concepts and videos of the test
            conceptsGroup = (ViewGroup) layoutView.findViewById(R.id.conceptsLayout);
            videosGroup = (ViewGroup) layoutView.findViewById(R.id.videosLayout);

            conceptsRV = (RecyclerView) layoutView.findViewById(R.id.conceptsRV);
            // Concepts are laid out in a left-aligned flow so that chips wrap across lines.
            conceptsRV.setLayoutManager(LearningUtil.getFlowLayoutManager(Alignment.LEFT, 3));
            videosRV = (RecyclerView) layoutView.findViewById(R.id.videosRV);

            btnWarmUpAgain = (Button) layoutView.findViewById(R.id.btn_warmup_again);
            // Uses the chapter resolved above, which is null when the result has no chapter.
            btnWarmUpAgain.setOnClickListener(view -> LearningUtil.createWarmUpTest(context, chapter));

        } else {
            // Without a result, the message layout only explains that the result is not available
            // as a score.
            msgText = (TextView) layoutView.findViewById(R.id.msgId);
            msgText.setText(getString(R.string.subjectiveTest_result_text));
        }
    }

    /**
     * Subject, concept list and user test id are attached only when a chapter is known; the
     * concept list holds just the chapter id. Any exception is logged and swallowed, so a logging
     * failure never breaks the click that triggered it.
     */
    private void logActivity(Context context, Action action) {
        try {
            Map<String, String> meta = new HashMap<>();
            List<Integer> conceptList = null;
            Integer subjectId = null;
            if (chapter != null) {
                conceptList = Arrays.asList(chapterId);
                subjectId = subject.getId();
                meta.put("utId", String.valueOf(userTestId));
            }
            UserActivityLogger.log(context,
                    action,
                    subjectId, conceptList, meta);
        } catch (Exception e) {
            Log.e("UTR", "error while logging activity - " + e.getMessage());
        }
    }

    /**
     * Hands the current chapter and subject to the recommendation screen, which replaces the main
     * content.
     */
    private void navigateToRecommendation() {
        RecommendationConceptFragment recommendationConceptFragment = new RecommendationConceptFragment();
        recommendationConceptFragment.setChapter(chapter);
        recommendationConceptFragment.setSubject(subject);
        LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, recommendationConceptFragment, Tag.RecommendationConcept);
    }

    /**
     * The related-tests reply is broadcast under RELATED_TESTS and handled by renderRelatedTests.
     */
    private void fetchRelatedTests() {
        TestClient testClient = new TestClient(context);
        BaseCallback relatedTestbaseCallback = CallbackFactory.getCallback(context, CallbackAction.RELATED_TESTS);
        testClient.fetchRelatedTests(userTestResult.getTestId(), relatedTestbaseCallback);
    }


    /**
     * Drops only the view references bound for the layout that was inflated, then lets the base
     * class clear its own.
     */
    @Override
    public void clearComponents() {
        if (resultAvailable) {
            aggrResultPager = null;
            relatedTestsPager = null;
            totalQuestions = null;
            rightAns = null;
            wrongAns = null;
            score = null;
            checkAnswers = null;
            totalTimeTaken = null;
            avgTimeTaken = null;
            rewardsTV = null;
            rewardsLayout = null;
        } else {
            msgText = null;
        }
        super.clearComponents();
    }

    @Override
    public void renderUI(String responseData, String callbackAction) {
        if ("RELATED_TESTS".equalsIgnoreCase(callbackAction)) {
            renderRelatedTests(responseData);
        }
        if (CallbackAction.REWARDS_FOR_TEST == CallbackAction.valueOf(callbackAction)) {
            renderRewardsForTest(responseData);
        }
        if (CallbackAction.GET_UNKNOWN_QUESTIONS_CONCEPT_IDS == CallbackAction.valueOf(callbackAction)) {
            renderUKQuestions(responseData);
        }
    }

    /**
     * Unmasks the screen masked by the click, converts the concept id list into an int array and
     * opens the revision screen with the unknown questions and test URL. Subject and chapter names
     * are set only when a chapter exists, since both are null otherwise.
     */
    private void renderUKQuestions(String responseData) {
        LearningUtil.broadCastUnMaskAction(context);
        ChapterRCFragment chapterRCFragment = new ChapterRCFragment();
        UserTestDetail userTestDetail = JsonUtils.fromJson(responseData, new TypeToken<UserTestDetail>(){}.getType());
        List<Integer> ukConceptIds = userTestDetail.getUqConceptIds();
        int[] uqConceptArr = new int[ukConceptIds.size()];
        int i = 0;
        for (Integer uqConcId : ukConceptIds) {
            uqConceptArr[i++] = uqConcId;
        }
        chapterRCFragment.setConceptIds(uqConceptArr);
        chapterRCFragment.setChapterId(chapterId);
        if(chapterId != -1) {
            chapterRCFragment.setSubjectName(subject.getName());
            chapterRCFragment.setChapterName(chapter.getName());
        }
        chapterRCFragment.setUkQuestions(userTestResult.getUnknownQuestions());
        chapterRCFragment.setUserTestUrl(userTestUrl);
        LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, chapterRCFragment, Tag.ChapterContentRC);
    }

    /**
     * Reads "points" as a double and truncates it to int, so 25.0 becomes 25; zero or negative
     * points leave the rewards section untouched.
     */
    private void renderRewardsForTest(String responseData) {
        Map<String, Object> responseMap = JsonUtils.fromJson(responseData, Map.class);
        final int points = (int) ((double) responseMap.get("points"));
        if (points > 0) {
            rewardsTV.setText(String.valueOf(points));
            // For a new test, the reward animation plays over the whole layout, and only when it
            // ends are the points added to the activity's total and the rewards layout bounced
            // into view.
            if (isNewTest) {
                RewardsInflater rewardsInflater = new RewardsInflater(context, (ViewGroup) getLayoutView());
                rewardsInflater.inflateTestRewards(points, new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((HomePageActivity) context).addMyPalCashPoints(points);
                        rewardsLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));
                        rewardsLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else {
                // Results viewed later just reveal the points without animating or adding them
                // again.
                LearningUtil.showViews(rewardsLayout);
            }
        }
    }

    /**
     * Ignored when the message layout is shown, since the pager exists only in the result layout.
     */
    private void renderRelatedTests(String responseData) {
        if (resultAvailable) {
            FragmentActivity activity = (FragmentActivity) context;
            // An empty or null reply hides the whole related-tests block, which is looked up
            // through the activity.
            if (!LearningUtil.isEmpty(responseData) && !LearningUtil.isNull(responseData)) {
                List<TestBean> relatedTests = JsonUtils.fromJson(responseData, new TypeToken<List<TestBean>>() {
                }.getType());
                // Clipping is turned off only when there is more than one test, so a single test
                // keeps the default pager drawing.
                if (relatedTests.size() > 1) {
                    relatedTestsPager.setClipToPadding(false);
                }
                RelatedTestsPagerAdapter relatedTestsPagerAdapter = new RelatedTestsPagerAdapter(activity, relatedTests,
                        getChildFragmentManager());
                relatedTestsPager.setAdapter(relatedTestsPagerAdapter);
            } else {
                activity.findViewById(R.id.rt_pagerLayout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty or null reply leaves the video section as it was; a reply with zero total pages
     * hides it.
     */
    private void renderVideos(String responseData) {
        if (!TextUtils.isEmpty(responseData) && !LearningUtil.isNull(responseData)) {
            PageResponse<VideoModel> videoModels = JsonUtils.fromJson(responseData, new TypeToken<PageResponse<VideoModel>>() {
            }.getType());
            if (videoModels == null || videoModels.getTotalPages() == 0) {
                LearningUtil.hideViews(videosGroup);
            } else {
                LearningUtil.showViews(videosGroup);
                LearningUtil.setVideosToAdapter(getContext(), videoModels, videosRV);
            }
        }
    }

    /**
     * Concepts are shown sorted by name, and their ids are joined into a comma list that drives
     * the video request: ids 4 and 9 give "4,9". An empty reply leaves the section hidden and
     * requests no videos.
     */
    private void renderConcepts(String responseData) {
        if (!TextUtils.isEmpty(responseData) && !LearningUtil.isNull(responseData)) {

            LearningUtil.showViews(conceptsGroup);

            List<ChapterConceptModel> concepts = JsonUtils.fromJson(responseData, new TypeToken<List<ChapterConceptModel>>() {
            }.getType());
            Collections.sort(concepts, new Comparator<ChapterConceptModel>() {

                @Override
                public int compare(ChapterConceptModel t0, ChapterConceptModel t1) {
                    return t0.getName().compareTo(t1.getName());
                }
            });
            List<ItemSelectRVAdapter.Item> items = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            for (ChapterConceptModel conceptModel : concepts) {
                items.add(new ConceptItem(conceptModel));
                builder.append(conceptModel.getId()).append(",");
            }
            // drop the trailing comma
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            ItemSelectRVAdapter itemSelectRVAdapter = new ItemSelectRVAdapter(context, items, null);
            itemSelectRVAdapter.setModifyBackground(false);
            conceptsRV.setAdapter(itemSelectRVAdapter);
            fetchVideos(builder.toString());
        }
    }

    /**
     * The concept ids go into the query as co, asking for page 1 with a page size of 40.
     */
    private void fetchVideos(String co) {
        LearningUtil.broadCastMaskAction(getContext());
        String params = "/videos?vc=5&pageNo=1&pageSize=40&co=" + co;
        VideoClient videoClient = new VideoClient(getContext());
        videoClient.getVideos(params, new Get.SuccessCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // The UI update is posted only while the fragment still has a context, so a reply
                // arriving after detach is dropped.
                if (getContext() != null)
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            renderVideos(new String(body));
                        }
                    });
            }
        });
    }

    /**
     * Concepts are fetched by test id; the reply is rendered on the UI thread only if the fragment
     * is still attached.
     */
    private void fetchConcepts() {
        LearningUtil.broadCastMaskAction(getContext());
        TestClient testClient = new TestClient(context);
        testClient.getTestConcepts(userTestResult.getTestId(), new Get.SuccessCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                if (getContext() != null)
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            renderConcepts(new String(body));
                        }
                    });
            }
        });
    }

    /**
     * Nothing is requested when rewards are disabled; a new test waits one second before asking,
     * and an older result asks at once.
     */
    private void fetchRewards() {
        if (LearningUtil.isRewardsEnabled()) {
            if (isNewTest) {
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callRewards();
                    }
                }, 1000);
            } else {
                callRewards();
            }
        }
    }

    /**
     * The user test id is derived from the test URL, not taken from the userTestId field; the
     * reply reaches renderRewardsForTest through the receiver.
     */
    private void callRewards() {
        LearningUtil.broadCastMaskAction(context);
        BaseCallback baseCallback = CallbackFactory.getCallback(context, CallbackAction.REWARDS_FOR_TEST);
        RewardsNProductCatalogClient rewardsNProductCatalogClient = new RewardsNProductCatalogClient(context);
        rewardsNProductCatalogClient.getRewardsOfUserTest(LearningUtil.getUserTestIdFromUrl(userTestUrl), baseCallback);
    }

    /**
     * Must be set before the view is created for the delay to apply; onStop resets it to false.
     */
    public void setNewTest(boolean isNewTest) {
        this.isNewTest = isNewTest;
    }

    public int getUserTestId() {
        return userTestId;
    }

    public void setUserTestId(int userTestId) {
        this.userTestId = userTestId;
    }
}
