/*
 * Runs an assessment test screen for either a single test or a group of tests, on top of
 * UserTestFragment. On view creation it restores saved state, registers a broadcast receiver for
 * the test actions when online, and then fetches an existing user test or creates a new one.
 * Server responses, and offline database results turned into JSON, all arrive in renderUI, which
 * builds the question pager and keeps a local copy of answers. Save and submit gather the pager's
 * answers into a model, store them locally, and post them to the server or to the offline store.
 * Failed submissions are retried after a delay, up to a fixed count.
 */
package com.calsara.learning.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.adapter.UserTestPagerAdapter;
import com.calsara.learning.adapter.common.PageNoRecyclerReviewAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.AssessmentUserTestClient;
import com.calsara.learning.db.dao.SQLLiteUserTestDAO;
import com.calsara.learning.db.dao.SQLLiteUserTestGroupDAO;
import com.calsara.learning.db.dao.SQLLiteUserTestOfflineDAO;
import com.calsara.learning.db.dao.SQLUserTestModelDAO;
import com.calsara.learning.db.dao.UserTestOfflineDAO;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.model.Question;
import com.calsara.learning.model.SubjectModel;
import com.calsara.learning.model.TestGroupModel;
import com.calsara.learning.model.TestGroupSubjectModel;
import com.calsara.learning.model.TestGrpSubQuePatternModel;
import com.calsara.learning.model.UserTestAnswer;
import com.calsara.learning.model.UserTestDetail;
import com.calsara.learning.model.UserTestGroupModel;
import com.calsara.learning.model.UserTestMetrics;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.model.UserTestResultModel;
import com.calsara.learning.recievers.AssessmentTestReceiver;
import com.calsara.learning.util.Action;
import com.calsara.learning.util.AssessmentSubjectsHolder;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssessmentUserTestFragment extends UserTestFragment {
    /**
     * Picks where back() goes after submission or in read-only mode: true returns to the test
     * instructions, false pops the stack and opens the student dashboard.
     */
    private boolean isNewState;
    private UserTestModel userTest;
    /**
     * -1 means no user test exists yet, so fetchOrCreateTest creates one from testId instead of
     * fetching; renderUI overwrites it with the id the response carries.
     */
    private int userTestId = -1;
    private int testId = -1;
    /**
     * Counts the delayed resubmissions scheduled in handleError; submit callbacks forward errors
     * back here only while this stays below MAX_RETRY_COUNT.
     */
    private int retryCount = 0;
    private final int MAX_RETRY_COUNT = 5;
    /**
     * Delay in milliseconds before a failed submission is sent again.
     */
    private final int RETRY_TIME_PERIOD = 5000;

    /**
     * Maps a question id to the section label shown above it, filled only when the test group has
     * question patterns.
     */
    protected Map<Integer, String> questionSectionMap = new HashMap<>();
    /**
     * Maps a question pattern id to its pattern; an empty map turns off sorting by serial number
     * and section labels.
     */
    protected Map<Integer, TestGrpSubQuePatternModel> quePatternModelMap = new HashMap<>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records whether state is being restored, before the saved values below overwrite the
        // defaults.
        savedInstanceStateAvailable = savedInstanceState != null;
        readSavedInstanceState(savedInstanceState);

        // The receiver is registered only when online, because offline results are handed to
        // renderUI directly instead of arriving as broadcasts; group and single tests listen for
        // different action sets.
        if (online) {
            if (isGroupTest)
                registerReceiver(new AssessmentTestReceiver(this, context),
                        CallbackAction.ASSESSMENT_GET_USERTEST_GRP.name(), CallbackAction.ASSESSMENT_CREATE_USERTEST_GRP.name()
                        , CallbackAction.ASSESSMENT_SUBMIT_USERTEST_GRP.name(), CallbackAction.ASSESSMENT_SAVE_USERTEST_GRP.name(), CallbackAction.ASSESSMENT_CANCEL_USERTEST_GRP.name());
            else
                registerReceiver(new AssessmentTestReceiver(this, context),
                        CallbackAction.ASSESSMENT_GET_USERTEST.name(), CallbackAction.ASSESSMENT_CREATE_USERTEST.name()
                        , CallbackAction.ASSESSMENT_SUBMIT_USERTEST.name(), CallbackAction.ASSESSMENT_SAVE_USERTEST.name(), CallbackAction.ASSESSMENT_CANCEL_USERTEST.name());
        }

        View view = createLayoutView(R.layout.fragment_usertest_new, inflater, container);

        // The DAOs are created only if none is already set, so existing instances are kept.
        if (userTestDAO == null)
            userTestDAO = new SQLLiteUserTestDAO(context);

        if (userTestGroupDAO == null)
            userTestGroupDAO = new SQLLiteUserTestGroupDAO(context);

        if (userTestModelDAO == null)
            userTestModelDAO = new SQLUserTestModelDAO(context);

        // Group tests and single tests follow separate fetch/create paths; both end in renderUI
        // with the matching action.
        if (isGroupTest)
            fetchOrCreateTestGroup();
        else
            fetchOrCreateTest();

        return view;
    }

    private void fetchOrCreateTest() {
        // A known user test id means the test was started before, so it is fetched; otherwise a
        // new one is created for testId.
        if (userTestId != -1)
            fetchUserTest();
        else
            createUserTest();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in readSavedInstanceState, or restored values fall
        // back to the Bundle defaults.
        outState.putBoolean("isGroupTest", isGroupTest);
        outState.putBoolean("online", online);
        outState.putInt("testId", testId);
        outState.putInt("userTestId", userTestId);
        // Both maps are stored as Serializable, so the map objects and their values must be
        // serializable for the Bundle to be saved.
        outState.putSerializable("questionSectionMap", (Serializable) questionSectionMap);
        outState.putSerializable("quePatternModelMap", (Serializable) quePatternModelMap);

    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            online = savedInstanceState.getBoolean("online");
            isGroupTest = savedInstanceState.getBoolean("isGroupTest");
            testId = savedInstanceState.getInt("testId");
            userTestId = savedInstanceState.getInt("userTestId");
            // Replaces the maps wholesale with the saved ones, dropping whatever the field
            // initializers created.
            questionSectionMap = (Map<Integer, String>) savedInstanceState.getSerializable("questionSectionMap");
            quePatternModelMap = (Map<Integer, TestGrpSubQuePatternModel>) savedInstanceState.getSerializable("quePatternModelMap");
        }
    }

    private void fetchUserTest() {
        // Online, the result comes back as a broadcast to the registered receiver; offline, the
        // stored model is turned into JSON and passed to renderUI, so both paths share one parsing
        // step.
        if (online) {
            BaseCallback callback = CallbackFactory.getCallback(context, CallbackAction.ASSESSMENT_GET_USERTEST);
            new AssessmentUserTestClient(context).fetchUserTest(userTestId, callback);
        } else {
            UserTestOfflineDAO offlineDAO = new SQLLiteUserTestOfflineDAO(getContext());
            UserTestModel userTestModel = offlineDAO.getUserTest(userTestId);
            renderUI(JsonUtils.toJson(userTestModel, UserTestModel.class), CallbackAction.ASSESSMENT_GET_USERTEST.name());
        }
    }

    private void createUserTest() {
        if (online) {
            BaseCallback callback = CallbackFactory.getCallback(context, CallbackAction.ASSESSMENT_CREATE_USERTEST);
            new AssessmentUserTestClient(context).createUserTest(testId, callback);
        } else {
            SQLLiteUserTestOfflineDAO offlineDAO = new SQLLiteUserTestOfflineDAO(getContext());
            // The offline user test is created for the logged-in student's id.
            int studentUserId = LearningUtil.getUser(getActivity()).getId();
            UserTestModel testModel = offlineDAO.createUserTest(studentUserId, testId);
            renderUI(JsonUtils.toJson(testModel, UserTestModel.class), CallbackAction.ASSESSMENT_CREATE_USERTEST.name());
        }
    }

    private void fetchOrCreateTestGroup() {
        // Group tests have no offline branch: both fetch and create always go through the client.
        if (userTestGroupId != -1)
            fetchUserTestGroup();
        else
            createUserTestGroup();
    }

    private void fetchUserTestGroup() {
        BaseCallback callback = new DefaultCallback(context, CallbackAction.ASSESSMENT_GET_USERTEST_GRP);
        new AssessmentUserTestClient(context).fetchUserTestGroup(userTestGroupId, callback);
    }

    private void createUserTestGroup() {
        BaseCallback callback = new DefaultCallback(context, CallbackAction.ASSESSMENT_CREATE_USERTEST_GRP);
        new AssessmentUserTestClient(context).createUserTestGroup(testGroupId, callback);
    }

    @Override
    public void renderUI(String json, String action) {
        // The action string must name a CallbackAction constant, since valueOf throws for any
        // other value.
        switch (CallbackAction.valueOf(action)) {
            case ASSESSMENT_CREATE_USERTEST:
            case ASSESSMENT_GET_USERTEST:
                // An empty response is ignored, leaving the screen as it is.
                if (!TextUtils.isEmpty(json)) {
                    userTest = JsonUtils.fromJson(json, UserTestModel.class);
                    // Keeps the server-assigned id so later save, submit and state saving refer to
                    // this user test.
                    userTestId = userTest.getId();
                    UserTestDetail userTestDetail = new UserTestDetail(userTest);

                    // Local bookkeeping happens only online: a newly created test is stored, and a
                    // fetched one either gets its locally stored answers merged in or is stored if
                    // no local copy exists yet.
                    if (online) {
                        if (CallbackAction.valueOf(action) == CallbackAction.ASSESSMENT_CREATE_USERTEST)
                            userTestModelDAO.createUserTest(userTest);
                        else {
                            if (userTestModelDAO.isUserTestExists(userTest)) {
                                // The detail is built from the server model, so locally saved
                                // answers replace its answers only when the local store returns a
                                // non-null list.
                                List<UserTestResultModel> userTestResultModels = userTestModelDAO.getUserAnswers(userTestDetail.getId());
                                if (userTestResultModels != null)
                                    userTestDetail.setAnswers(LearningUtil.getUserTestAnswers(userTestResultModels));
                            } else
                                userTestModelDAO.createUserTest(userTest);
                        }
                    }

                    renderUserTest(userTestDetail);
                }
                break;
            case ASSESSMENT_CREATE_USERTEST_GRP:
                if (!TextUtils.isEmpty(json)) {
                    convertToUserTestGroup(json);
                    renderUserTest(userTestGroup, true);
                }
                break;
            case ASSESSMENT_SAVE_USERTEST:
                // A save response only matters once the pager exists; it refreshes the pager's
                // answer map from the answers the server returned.
                UserTestPagerAdapter pagerAdapter = (UserTestPagerAdapter) viewPager.getAdapter();
                if (pagerAdapter != null) {
                    userTest = JsonUtils.fromJson(json, new TypeToken<UserTestModel>() {
                    }.getType());
                    pagerAdapter.reloadAnswerMap(LearningUtil.getUserTestAnswers(userTest));
                    LearningUtil.showToast(context, getString(R.string.question_answers_save));
                }
                break;
            case ASSESSMENT_SUBMIT_USERTEST:
                handleTestSubmission(json);
                break;
            case ASSESSMENT_GET_USERTEST_GRP:
                if (!TextUtils.isEmpty(json)) {
                    convertToUserTestGroup(json);
                    renderUserTest(userTestGroup, false);
                }
                break;
            case ASSESSMENT_SUBMIT_USERTEST_GRP:
                handleTestGroupSubmission(json);
                break;
            case ASSESSMENT_CANCEL_USERTEST:
            // Cancelling either kind of test simply leaves the screen through the activity's back
            // handling.
            case ASSESSMENT_CANCEL_USERTEST_GRP:
                ((Activity) context).onBackPressed();
        }
    }

    @Override
    public boolean handleError(Intent intent) {
        // A 400 response is shown as an error dialog and never retried; the false return reports
        // the error as not handled here.
        int respCode = intent.getIntExtra("respCode", -1);
        if (respCode == 400) {
            String errorMsg = LearningUtil.getError(getContext(), intent.getStringExtra("errMsg"), R.string.server_err);
            LearningUtil.showErrorDialog(context, errorMsg);
            return false;
        }

        switch (CallbackAction.valueOf(intent.getAction())) {


            // Any other submit failure masks the screen and schedules another submitTest after
            // RETRY_TIME_PERIOD, then counts the retry; with a limit of 5, errors stop coming back
            // here once five retries have been counted, so at most five resubmissions are
            // scheduled.
            case ASSESSMENT_SUBMIT_USERTEST:
            case ASSESSMENT_SUBMIT_USERTEST_GRP:
                LearningUtil.broadCastMaskAction(getContext());
                // The fragment is captured so the delayed task resubmits through this instance.
                final AssessmentUserTestFragment fragment = this;
                final Handler handler = new Handler();
                handler.postDelayed(() -> {
                    fragment.submitTest(fragment.getContext());
                    fragment.retryCount++;
                    
                }, RETRY_TIME_PERIOD);
                return true;

            default:
                return false;
        }
    }

    private void convertToUserTestGroup(String json) {
        // Stores both the group model and its id, which later fetches, saves and submissions use.
        userTestGroup = JsonUtils.fromJson(json, UserTestGroupModel.class);
        userTestGroupId = userTestGroup.getId();
    }

    private void handleTestSubmission(String json) {
        // Parses the submitted test, confirms acceptance, and marks the local copy with the
        // returned status.
        userTest = JsonUtils.fromJson(json, new TypeToken<UserTestModel>() {
        }.getType());
        LearningUtil.showMessageDialog(getContext(), getString(R.string.answers_accepted_text), R.string.btnOk, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }, null);
        userTestModelDAO.updateStatus(userTest);
        // Must be set before onBackPressed, since back() only navigates away once the test is
        // submitted or read-only.
        isSubmitted = true;
        ((Activity) context).onBackPressed();
    }

    private void handleTestGroupSubmission(String json) {
        userTestGroup = JsonUtils.fromJson(json, new TypeToken<UserTestGroupModel>() {
        }.getType());
        LearningUtil.showMessageDialog(getContext(), getContext().getString(R.string.answers_accepted_text), R.string.btnOk, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }, null);
        userTestGroupDAO.updateStatus(userTestGroup);
        // Set before onBackPressed so back() takes the post-submission navigation.
        isSubmitted = true;
        ((Activity) context).onBackPressed();
    }

    @Override
    protected void updateOrSubmitTestGroup(Context context, Action action) {
        final UserTestPagerAdapter pagerAdapter = (UserTestPagerAdapter) viewPager.getAdapter();
        if (pagerAdapter != null) {
            // Keeps the per-test models in insertion order so the group lists its user tests in
            // the order they were split.
            Map<Integer, UserTestModel> userTestModelMap = new LinkedHashMap<>();
            splitAnswersOfGroupTest(pagerAdapter, userTestModelMap);

            UserTestGroupModel groupModel = new UserTestGroupModel();
            groupModel.setUserTests(new ArrayList<>(userTestModelMap.values()));
            // The local copy is written on every save or submit, before anything is sent.
            userTestGroupDAO.saveOrSubmitUserTestGroup(groupModel);

            // Only a non-SAVE action goes to the server; SAVE stays local and just shows a toast.
            if (action != Action.SAVE) {
                LearningUtil.broadCastMaskAction(context);
                groupModel.setTimePerQuestion(assessmentGroupTestTimings);
                groupModel.setTotalTimeTaken(totalTimeTaken);
                groupModel.setAvgTimePerQuestion(avgTimePerQuestion);
                // Each returned model is looked up by user test id in the split map, so every user
                // test in the group must have an entry there; index 0 of the timing metrics is the
                // total time and index 1 the average.
                for (UserTestModel userTestModel : userTestGroup.getUserTests()) {
                    UserTestModel testModel = userTestModelMap.get(userTestModel.getId());
                    int[] timingMetrics = getGroupTestTimingMetrics(userTestModel);
                    testModel.setTotalTimeTaken(timingMetrics[0]);
                    testModel.setAvgTimePerQuestion(timingMetrics[1]);
                }
                AssessmentUserTestClient userTestClient = new AssessmentUserTestClient(context);
                DefaultCallback callBack = new DefaultCallback(getContext(), CallbackAction.ASSESSMENT_SUBMIT_USERTEST_GRP);
                // Errors are sent back to handleError for a retry only while retries remain; past
                // the limit the callback does not forward them here.
                callBack.setBroadCastErrorToFragment(retryCount < MAX_RETRY_COUNT);
                userTestClient._submitTestGroup(userTestGroupId, groupModel, callBack);
            } else {
                LearningUtil.showToast(context, getString(R.string.question_answers_save));
            }
        }

    }

    @Override
    protected void updateOrSubmitTest(Context context, Action action) {
        UserTestPagerAdapter pagerAdapter = (UserTestPagerAdapter) viewPager.getAdapter();
        if (pagerAdapter != null) {
            UserTestModel testModel = new UserTestModel();
            testModel.setId(userTestId);
            SparseArray<UserTestAnswer> answerMap = pagerAdapter.getUserTestAnswerMap();
            List<UserTestResultModel> resultModels = new ArrayList<>();
            // An answer with a positive id is always sent, even if now blank; one without an id is
            // sent only if it has answer text or at least one chosen option. For example, a new
            // answer with empty text and an empty option list is dropped.
            for (int i = 0; i < answerMap.size(); i++) {
                UserTestAnswer userTestAnswer = answerMap.get(answerMap.keyAt(i));
                if (userTestAnswer.getId() > 0)
                    resultModels.add(new UserTestResultModel(userTestAnswer));
                else if (userTestAnswer.getId() <= 0
                        && (!TextUtils.isEmpty(userTestAnswer.getAnswer()) || ((userTestAnswer.getOptions() != null) && userTestAnswer.getOptions().size() > 0)))
                    resultModels.add(new UserTestResultModel(userTestAnswer));
            }
            testModel.setAnswers(resultModels);

            // Online, the answers are stored locally first; only SUBMIT attaches timing data and
            // posts to the server, while SAVE ends with a toast.
            if (online) {
                userTestModelDAO.saveOrSubmitUserTest(testModel);

                if (action == Action.SUBMIT) {
                    testModel.setTotalTimeTaken(totalTimeTaken);
                    testModel.setAvgTimePerQuestion(avgTimePerQuestion);
                    testModel.setTimePerQuestion(assessmentTimings);

                    LearningUtil.broadCastMaskAction(context);
                    AssessmentUserTestClient userTestClient = new AssessmentUserTestClient(context);
                    DefaultCallback callBack = new DefaultCallback(getContext(), CallbackAction.ASSESSMENT_SUBMIT_USERTEST);
                    callBack.setBroadCastErrorToFragment(retryCount < MAX_RETRY_COUNT);
                    userTestClient.saveOrSubmit(userTestId, testModel, action, callBack);
                } else LearningUtil.showToast(context, getString(R.string.question_answers_save));
            } else {
                // The mask set here is cleared at the end of saveOrSubmitOffline.
                LearningUtil.broadCastMaskAction(context);
                saveOrSubmitOffline(context, action, testModel);
            }
        }
    }

    private void saveOrSubmitOffline(Context context, Action action, UserTestModel testModel) {
        SQLLiteUserTestOfflineDAO offlineDAO = new SQLLiteUserTestOfflineDAO(getContext());
        // SAVE keeps the test open; SUBMIT marks it submitted before leaving so back() navigates
        // away.
        if (action == Action.SAVE) {
            offlineDAO.saveUserTest(testModel);
            LearningUtil.showToast(context, getString(R.string.question_answers_save));
        } else {
            isSubmitted = true;
            offlineDAO.submitUserTest(testModel);
            LearningUtil.showToast(getContext(), getString(R.string.test_submit_success_text));
            ((Activity) context).onBackPressed();
        }
        // Unmasks the screen on both paths, undoing the mask set before this call.
        LearningUtil.broadCastUnMaskAction(getContext());
    }

    @Override
    protected int noOfNotAnsweredQuestions() {
        UserTestPagerAdapter pagerAdapter = (UserTestPagerAdapter) viewPager.getAdapter();
        // Unanswered count is the total minus answers with content; for example 20 questions with
        // 12 answered gives 8.
        SparseArray<UserTestAnswer> answers = pagerAdapter.getUserTestAnswerMap();
        int actualAnswers = getCount(answers);
        int notAttempted = totalNumQuestions - actualAnswers;
        return notAttempted;
    }

    /**
     * Counts only answers with non-empty text or at least one option, so blank entries in the map
     * are not counted as answered.
     */
    private int getCount(SparseArray answers) {
        int count = 0;
        for (int i = 0; i < answers.size(); i++) {
            UserTestAnswer answer = (UserTestAnswer) answers.get(answers.keyAt(i));
            if (!TextUtils.isEmpty(answer.getAnswer()) || (answer.getOptions() != null && answer.getOptions().size() > 0)) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void submitTest(Context context) {
        // Online submission is handled by the base class; offline stops the question timer, totals
        // the timings, and submits through the offline path.
        if (online) {
            super.submitTest(context);
        } else {
            resetQuestionTimer();
            calculateTimingMetrics();
            updateOrSubmitTest(getContext(), Action.SUBMIT);
        }
    }

    @Override
    public void back(Context context) {

        // Navigation happens only once the test is submitted or read-only; otherwise this method
        // does nothing.
        if (isSubmitted || readOnly) {
            if (isNewState) {
                LearningUtil.goToFragment(getFragmentManager(), Tag.TestInstructions);
            } else {
                getFragmentManager().popBackStack();
                LearningUtil.addFragment((FragmentActivity) context, R.id.main_content, new StudentDashboardFragment(), Tag.StudentDashboard);
            }
        }
    }

    @Override
    protected void setTestTimings(UserTestDetail testDetail, List<Question> questions) {
        // Every question starts at zero seconds, keyed by its actual question id, which is the key
        // calculateTimingMetrics reads.
        assessmentTimings = new HashMap<>();
        for (Question question : questions) {
            assessmentTimings.put(question.getActualQId(), 0);
        }
    }

    @Override
    protected void calculateTimingMetrics() {
        // Sums the stored seconds of each question in questionList, then takes the integer
        // average; for example 125 seconds over 4 questions gives 31.
        totalTimeTaken = 0;
        for (Question qid : questionList) {
            totalTimeTaken += assessmentTimings.get(qid.getActualQId());
        }
        avgTimePerQuestion = totalTimeTaken / totalNumQuestions;
    }

    @Override
    protected void postTestAnswers() {
        try {
            // Sends the current answers as a SAVE, using the same filter as updateOrSubmitTest;
            // nothing is sent when the pager is missing or has no answers.
            UserTestPagerAdapter pagerAdapter = (UserTestPagerAdapter) viewPager.getAdapter();
            if (pagerAdapter != null) {
                UserTestModel testModel = new UserTestModel();
                testModel.setId(userTestId);
                SparseArray<UserTestAnswer> answerMap = pagerAdapter.getUserTestAnswerMap();
                if (answerMap != null && answerMap.size() > 0) {
                    List<UserTestResultModel> resultModels = new ArrayList<>();
                    for (int i = 0; i < answerMap.size(); i++) {
                        UserTestAnswer userTestAnswer = answerMap.get(answerMap.keyAt(i));
                        {
                            if (userTestAnswer.getId() > 0)
                                resultModels.add(new UserTestResultModel(userTestAnswer));
                            else if (userTestAnswer.getId() <= 0
                                    && (!TextUtils.isEmpty(userTestAnswer.getAnswer()) || (userTestAnswer.getOptions() != null && userTestAnswer.getOptions().size() > 0)))
                                resultModels.add(new UserTestResultModel(userTestAnswer));
                        }
                    }
                    testModel.setAnswers(resultModels);
                    new AssessmentUserTestClient(context).saveOrSubmit(userTestId, testModel, Action.SAVE,
                            CallbackFactory.getCallback(context, CallbackAction.ASSESSMENT_SAVE_USERTEST));
                }
            }
        } catch (Exception e) {
            // Any failure while building or posting the answers is logged and swallowed.
            Log.e("GRAS", "Error while posting answers", e);
        }
    }

    @Override
    protected void renderUserTest(UserTestGroupModel userTestGroup, boolean isNewGroup) {

        // An exam pattern other than -1 reveals the section label view.
        int examPattern = userTestGroup.getTestGroup().getExamPattern();
        if (examPattern != -1) {
            LearningUtil.showViews(testSection);
        }
        readOnly = LearningUtil.isTestForReadOnly(userTestGroup);
        isShowAnswers = isShowAnswers(userTestGroup);
        TestGroupModel testGroupModel = userTestGroup.getTestGroup();
        // Collects every question pattern of every subject by id, so sorting and section labels
        // can look them up.
        for (TestGroupSubjectModel subjectModel : testGroupModel.getSubjects()) {
            List<TestGrpSubQuePatternModel> quePatterns = subjectModel.getQuePatterns();
            if (quePatterns != null) {
                for (TestGrpSubQuePatternModel quePatternModel : quePatterns) {
                    quePatternModelMap.put(quePatternModel.getId(), quePatternModel);
                }
            }

        }

        linkedUserTestModels = userTestGroup.getUserTests();
        if (quePatternModelMap != null && quePatternModelMap.size() > 0)
            sortAccordingQuePatternSerialNo(linkedUserTestModels);
        // A writable group with a duration gets a countdown and a periodic answer submitter for
        // the minutes left until the end time; if no minutes remain, the group becomes read-only.
        if (!readOnly && testGroupModel.getDuration() > 0) {
            Date endTime = testGroupModel.getEndTime();
            int minutes = LearningUtil.diffBetweenInMins(userTestGroup.getTime(), endTime);
            if (minutes > 0) {
                timerLayout.setVisibility(View.VISIBLE);
                countDownTimer = new TestTimer(minutes);
                countDownTimer.start();
                groupTestAnswerSubmitter = new GroupTestAnswerSubmitter(minutes);
                groupTestAnswerSubmitter.start();
            } else
                readOnly = true;
        }

        // Stays empty for read-only groups; otherwise it holds locally stored answers keyed by
        // user test id, loaded only for a group that already exists locally, while a new or
        // unknown group is stored instead.
        SparseArray<List<UserTestResultModel>> answers = new SparseArray<>();
        if (!readOnly) {
            if (isNewGroup)
                userTestGroupDAO.createUserTestGroup(userTestGroup);
            else {
                if (userTestGroupDAO.isUserTestGroupExists(userTestGroup)) {
                    answers = userTestGroupDAO.getUserAnswers(userTestGroup.getId());
                } else {
                    userTestGroupDAO.createUserTestGroup(userTestGroup);
                }
            }
        }

        StringBuilder subjectIcons = new StringBuilder();
        List<UserTestDetail> userTestDetails = new ArrayList<>();
        List<UserTestAnswer> userTestAnswers = new ArrayList<>();
        Set<Integer> answeredIds = new HashSet<>();
        Set<String> subjectNames = new LinkedHashSet<>();

        for (UserTestModel userTest : linkedUserTestModels) {
            UserTestDetail testDetail;
            // Locally stored answers, when present for this user test, are used to build the
            // detail; otherwise the server model alone is used.
            if (answers.get(userTest.getId()) != null)
                testDetail = new UserTestDetail(userTest, answers.get(userTest.getId()));
            else
                testDetail = new UserTestDetail(userTest);
            userTestDetails.add(testDetail);
            userTestAnswers.addAll(testDetail.getAnswers());
            // The subject must be known to AssessmentSubjectsHolder for this test's subject id.
            SubjectModel subject = AssessmentSubjectsHolder.getInstance().getClassSubject(testDetail.getTest().getSubjectId()).getSubject();
            subjectNames.add(subject.getName());

            List<Question> questions = testDetail.getTest().getQuestions();
            for (Question question : questions) {

                // Each question is linked to its user test under both its id and its actual
                // question id, so answers and timings can be routed back to the right test.
                questionUserTestMap.put(question.getId(), userTest.getId());
                actualQuestionUserTestMap.put(question.getActualQId(), userTest.getId());
                if (quePatternModelMap != null && quePatternModelMap.size() > 0) {
                    String section;
                    // When every question in the pattern must be answered, the section A label is
                    // used; otherwise the B label also gives how many to answer out of how many,
                    // for example 8 of 10.
                    if (quePatternModelMap.get(userTest.getTest().getQuePatternId()).getNoOfQuestions() ==
                            quePatternModelMap.get(userTest.getTest().getQuePatternId()).getNoOfQuestionsToAns()) {
                        section = context.getString(R.string.test_section_a_name, subject.getName(),
                                quePatternModelMap.get(userTest.getTest().getQuePatternId()).getSection());
                    } else
                        section = context.getString(R.string.test_section_b_name, subject.getName(),
                                quePatternModelMap.get(userTest.getTest().getQuePatternId()).getSection(),
                                quePatternModelMap.get(userTest.getTest().getQuePatternId()).getNoOfQuestionsToAns(),
                                quePatternModelMap.get(userTest.getTest().getQuePatternId()).getNoOfQuestions());
                    questionSectionMap.put(question.getId(), section);
                }
            }
        }

        for (String name : subjectNames) {
            // Builds a strip of subject initials in first-seen order, for example Physics and
            // Chemistry give "P | C | ".
            subjectIcons.append(name.charAt(0)).append(" | ");
        }

        FragmentActivity fragmentActivity = (FragmentActivity) context;
        UserTestPagerAdapter pagerAdapter = new UserTestPagerAdapter(userTestDetails, readOnly, isShowAnswers,
                ((FragmentActivity) fragmentActivity).getSupportFragmentManager(), userTestGroup.getTestGroup().getExamPattern());
        pagerAdapter.setOnAnsweredListener(this);
        List<Question> questionList = pagerAdapter.getQuestions();
        // Question counts and the starting question come from the pager's combined list across all
        // tests, so the list must have at least one question.
        totalNumQuestions = questionList.size();
        currentQNum = questionList.get(0).getActualQId();
        viewPager.setAdapter(pagerAdapter);
        OnPageClickListenerImpl pageClickListener = new OnPageClickListenerImpl();
        PageNoRecyclerReviewAdapter pageNoAdapter = new PageNoRecyclerReviewAdapter(context, questionList.size());
        pageNoAdapter.setOnPageClickListener(pageClickListener);
        rvPageNo.setAdapter(pageNoAdapter);

        // Questions that already have an answer are collected so the number pad can mark them.
        for (UserTestAnswer userTestAnswer : userTestAnswers) {
            answeredIds.add(userTestAnswer.getQuestionId());
        }
        setNumPadStates(questionList, pageNoAdapter, answeredIds);

        TextView txtTestName = getLayoutView().findViewById(R.id.ut_testNameId);
        txtTestName.setText(testGroupModel.getName());
        boolean isLastIndex = questionList.isEmpty();
        // The first page never shows a previous button; with one question the next button is
        // hidden and the final buttons appear right away.
        hideButtons(prev);
        if (isLastIndex || questionList.size() == 1) {
            if (readOnly && userTestGroup.getTestGroup().getShowResult()) {
                showButtons(btnViewResult);
            } else if (!readOnly)
                showButtons(btnSave, btnSubmit);
            hideButtons(next);
        }
        // Read-only groups show the result button when results may be shown; writable groups show
        // save and the submit info button.
        if (readOnly) {
            if (isShowResult(userTestGroup))
                showButtons(btnViewResult);
        } else
            showButtons(btnSave, btnSubmitInfo);

        // Writable groups start fresh timings and a running question timer; read-only groups show
        // stored per-question times, with the timer row shown only if at least one time was
        // loaded.
        if (!readOnly) {
            timings = new SparseIntArray();
            setGroupTestTimings(userTestGroup.getUserTests());
            queTimerLayout.setVisibility(View.VISIBLE);
            questionTimer = new QuestionTimer();
            questionTimer.start();
        } else {
            timings = new SparseIntArray();
            for (UserTestDetail testDetail : userTestDetails) {
                if (testDetail.getMetrics() != null) {
                    for (UserTestMetrics timingMOdel : testDetail.getMetrics()) {
                        timings.put(timingMOdel.getQuestionId(), timingMOdel.getTimeSpent());
                    }
                    questionTimerText.setText(timings.get(currentQNum) + " s");
                }
            }
            if (timings.size() > 0) {
                timingLogsAvailable = true;
                queTimerLayout.setVisibility(View.VISIBLE);
            }
        }
        subjectNameText.setText(subjectIcons.toString());
        setSectionText(questionList.get(0).getId());
        numPadClickListners();

    }

    private void sortAccordingQuePatternSerialNo(List<UserTestModel> linkedUserTestModels) {

        // Sorts ascending by serial number using subtraction; for serial numbers 1 and 3 the
        // result is -2, so the first test stays ahead.
        Collections.sort(linkedUserTestModels, (o1, o2) -> quePatternModelMap.get(o1.getTest().getQuePatternId()).getSerialNo() - quePatternModelMap.get(o2.getTest().getQuePatternId()).getSerialNo());
    }

    @Override
    protected void setSectionText(int questionId) {
        // Section text changes only when question patterns exist; otherwise the view keeps its
        // current text.
        if (quePatternModelMap != null && quePatternModelMap.size() > 0)
            testSection.setText(questionSectionMap.get(questionId));
    }

    public boolean isNewState() {
        return isNewState;
    }

    public void setNewState(boolean newState) {
        isNewState = newState;
    }


    /**
     * Set before the view is created to fetch an existing user test; left at -1, a new one is
     * created.
     */
    public void setUserTestId(int userTestId) {
        this.userTestId = userTestId;
    }

    public int getTestId() {
        return testId;
    }

    /**
     * Identifies which test a new user test is created for.
     */
    public void setTestId(int testId) {
        this.testId = testId;
    }

    @Override
    protected int getUserTestId() {
        return userTestId;
    }

    @Override
    protected Date getTestEndTime(UserTestDetail userTestDetail) {
        // The end time comes from the test inside the detail.
        return userTestDetail.getTest().getEndTime();
    }

    @Override
    protected boolean isAssessmentTest() {
        // Always marks this screen as an assessment test for the base class.
        return true;
    }
}
