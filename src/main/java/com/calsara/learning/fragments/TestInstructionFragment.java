/*
 * Shows a test's instructions, lets the user start the test only after the start time has passed,
 * and then opens the test screen. When the view is created it restores saved state, registers a
 * receiver for the server-time reply and requests that time. renderUI then compares the reply with
 * the test's start millis. A future start runs TestStartTimer until that moment; when it ends, the
 * agreement checkbox and start button appear and TestEndTimer counts down the test's duration. A
 * start already passed, with a positive duration, shows them at once and times only the minutes
 * left until the end. Every path reads either testModel or testGroupModel, chosen by isGroupTest,
 * so the matching setter must be called before the view is created.
 */
package com.calsara.learning.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.calsara.learning.R;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.CommonsClient;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.model.TestGroupModel;
import com.calsara.learning.model.TestModel;
import com.calsara.learning.recievers.DefaultBroadCastReceiver;
import com.calsara.learning.util.LearningUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TestInstructionFragment extends BaseFragment {

    private Button btnStartTest;

    private TextView tvTestName;

    private TextView tvSubjectName;

    private TextView tvTestInstructions;

    private TextView tvDuration;

    private TextView tvTestDate;

    private TextView tvStartTime;

    private TextView tvEndTime;

    private CheckBox ckbCondition;

    private Date startTime;

    private Date endTime;

    private Date testDate;

    private TestModel testModel;

    private TestGroupModel testGroupModel;

    /**
     * Chooses which model every method reads: testGroupModel when true, testModel when false; the
     * other one may stay null.
     */
    private boolean isGroupTest;

    private int duration;

    private String subjectName;

    private String testName;

    /**
     * Runs from the reply until the start moment. It stays null when the test has already started.
     */
    private TestStartTimer testStartTimer;

    private TextView timeLeftTV;

    private View timeLeftLayout;

    /**
     * Holds the TestEndTimer, started either by renderUI or by TestStartTimer.onFinish.
     */
    private CountDownTimer countDownTimer;

    private TestListFragment testListFragment = null;

    /**
     * Used only for the first remaining-time text, set in renderUI before the first tick. Ticks
     * replace it with the string resource text.
     */
    private String remainingText = "Remaining Time : %d secs";

    private ViewPager viewPager;

    public TestInstructionFragment() {
        testStartTimer = null;
        isGroupTest = false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before createLayoutView so the restored name, duration and times are in place when
        // the views are filled.
        readSavedInstanceState(savedInstanceState);
        // The receiver must be registered before the request is sent so the GET_SERVERTIME reply
        // is not missed; that reply is what drives renderUI.
        registerReceiver(new DefaultBroadCastReceiver(this, getContext()), CallbackAction.GET_SERVERTIME.name());
        getServerTime();
        return super.createLayoutView(R.layout.fragment_test_instruction, inflater, container);
    }

    private void getServerTime() {
        DefaultCallback callback = new DefaultCallback(getContext(), CallbackAction.GET_SERVERTIME);
        CommonsClient commonsClient = new CommonsClient(getContext());
        commonsClient.getServerTime(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View rootView) {
        try {
            tvTestName = rootView.findViewById(R.id.ti_TestName);
            tvSubjectName = rootView.findViewById(R.id.ti_lblSubjectName);
            tvTestInstructions = rootView.findViewById(R.id.lblTestInstructions);
            tvDuration = rootView.findViewById(R.id.ti_duration);
            tvTestDate = (TextView) rootView.findViewById(R.id.ti_startDate);
            tvStartTime = (TextView) rootView.findViewById(R.id.ti_startTime);
            tvEndTime = (TextView) rootView.findViewById(R.id.ti_endTime);
            this.btnStartTest = (Button) rootView.findViewById(R.id.btnCreateTestId);
            this.ckbCondition = rootView.findViewById(R.id.ckb_condition);

            // The text fields show the values given through the setters, not the model. The date
            // label is formatted from startTime; testDate is not used.
            tvTestName.setText(getTestName());
            tvSubjectName.setText(getSubjectName());
            tvDuration.setText(getDuration() + " mins");
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm aaa");

            tvTestDate.setText(sdf.format(startTime));
            tvStartTime.setText(sdf2.format(startTime));
            tvEndTime.setText(sdf2.format(endTime));

            btnStartTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting is allowed only while the 'I Agree' checkbox is ticked; otherwise
                    // the user gets a prompt instead.
                    if (ckbCondition.isChecked()) {
                        showSubmitTestDialog(rootView.getContext());
                    } else {
                        LearningUtil.showMessageDialog(getContext(), "Click on 'I Agree' to start the test");
                    }
                }
            });
            timeLeftTV = rootView.findViewById(R.id.timeLeftTV);
            timeLeftLayout = rootView.findViewById(R.id.timeLeftLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSubmitTestDialog(Context context) {
        // The confirm action calls submitTest. The negative button has no listener, so it only
        // closes the dialog.
        LearningUtil.showTestDialog(context, "Are you sure to start the test?", R.drawable.n_save, R.string.btnYes, R.string.btnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitTest(context);
            }
        }, null);
    }

    private void submitTest(Context context) {
        AssessmentUserTestFragment assessmentUserTestFragment = new AssessmentUserTestFragment();
        // A group test is always opened as online. A single test gets its online flag from
        // LearningUtil.isOnlineTest and is marked as a practice-graded test.
        if (isGroupTest) {
            assessmentUserTestFragment.setTestGroupId(testGroupModel.getId());
            assessmentUserTestFragment.setGroupTest(true);
            assessmentUserTestFragment.setNewState(true);
            assessmentUserTestFragment.setOnline(true);
        } else {
            assessmentUserTestFragment.setTestId(testModel.getId());
            assessmentUserTestFragment.setNewState(true);
            assessmentUserTestFragment.setPracticeGradedTest(true);
            assessmentUserTestFragment.setOnline(LearningUtil.isOnlineTest(testModel));
        }
        // Replaces this fragment in main_content, so the instructions screen leaves the container.
        LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, assessmentUserTestFragment, Tag.AssessmentUserTest);

    }

    @Override
    public void setTitle() {
    }

    /**
     * callbackInfo is the server time in epoch milliseconds as decimal text. An empty reply
     * changes nothing, and text that is not a number makes Long.valueOf throw.
     */
    @Override
    public void renderUI(String callbackInfo, String error) {
        if (!TextUtils.isEmpty(callbackInfo)) {
            long testTime;
            long serverTime = Long.valueOf(callbackInfo);
            if (isGroupTest) {
                testTime = testGroupModel.getStartTimeMillis();
            } else {
                testTime = testModel.getStartTimeMillis();
            }
            // Example: server 10:00:00 and start 10:05:00 give 300000 ms, so the label reads 300
            // secs and the timer runs five minutes.
            if (testTime > serverTime) {
                LearningUtil.showViews(timeLeftLayout);
                long timeRemaining = testTime - serverTime;
                long secsRemaining = timeRemaining / 1000;
                timeLeftTV.setText(String.format(remainingText, secsRemaining));
                testStartTimer = new TestStartTimer(timeRemaining);
                testStartTimer.start();
            } else if (isGroupTest ? testGroupModel.getDuration() > 0 : (testModel.getDuration() > 0)) {
                LearningUtil.showViews(ckbCondition, btnStartTest);
                Date endTime = isGroupTest ? testGroupModel.getEndTime() : testModel.getEndTime();
                Date currDate = new Date(serverTime);
                int testDuration = LearningUtil.diffBetweenInMins(currDate, endTime);
                if (testDuration > 0) {
                    // TestEndTimer takes seconds, so minutes are multiplied by 60; for example, 45
                    // minutes left becomes 2700.
                    countDownTimer = new TestEndTimer(testDuration * 60);
                    countDownTimer.start();
                }
            }
        }
    }

    /**
     * Both timers are cancelled and dropped here, so no tick or finish callback touches views
     * after they are cleared.
     */
    @Override
    public void clearComponents() {
        super.clearComponents();
        if (testStartTimer != null) {
            testStartTimer.cancel();
            testStartTimer = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Counts down to the test's start in one-second steps, updating the remaining-time label.
     */
    class TestStartTimer extends CountDownTimer {

        public TestStartTimer(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick also lowers the model's timeLeft by one, so the model counts ticks, not
            // the exact elapsed time.
            long timeLeft = isGroupTest ? testGroupModel.getTimeLeft() : testModel.getTimeLeft();
            timeLeft = timeLeft - 1;
            if (isGroupTest) {
                testGroupModel.setTimeLeft(timeLeft);
            } else {
                testModel.setTimeLeft(timeLeft);
            }
            // Splits the remaining milliseconds into hours, minutes and seconds; for example,
            // 3725000 ms is 3725 s, which gives 62 min 5 s and then 1 hr 2 min 5 s.
            long seconds = millisUntilFinished / 1000;
            long minutes = seconds / 60;
            seconds = seconds % 60;
            long hour = minutes / 60;
            minutes = minutes % 60;

            Context ctxt = getContext();
            // The check skips the label update once the fragment is detached, because getString
            // would need a context.
            if (ctxt != null) {
                String remainingTime = ctxt.getString(R.string.test_instructions_remaining_time_text,
                        hour + " hr(s) " + minutes + " min(s) " + seconds + " sec(s)");
                timeLeftTV.setText(remainingTime);
            }
        }

        @Override
        public void onFinish() {
            LearningUtil.showViews(ckbCondition, btnStartTest);
            LearningUtil.hideViews(timeLeftLayout);
            if (isGroupTest) {
                countDownTimer = new TestEndTimer(testGroupModel.getDuration() * 60);
            } else {
                countDownTimer = new TestEndTimer(testModel.getDuration() * 60);
            }
            countDownTimer.start();
        }
    }

    /**
     * The constructor argument is in seconds. Ticks do nothing; only onFinish acts.
     */
    class TestEndTimer extends CountDownTimer {

        public TestEndTimer(long testTime) {
            super(testTime * 1000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The time-over dialog is shown only while the fragment still has a context. Its OK
            // button goes back through the activity if one is attached.
            if (getContext() != null) {
                LearningUtil.showMessageDialog(getContext(),
                        getString(R.string.test_time_over),
                        R.string.btnOk,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            }
                        }, null);
            }
        }
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public TestModel getTestModel() {
        return testModel;
    }

    public void setTestModel(TestModel testModel) {
        this.testModel = testModel;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getTestDate() {
        return testDate;
    }

    public void setTestDate(Date testDate) {
        this.testDate = testDate;
    }

    public TestGroupModel getTestGroupModel() {
        return testGroupModel;
    }

    public void setTestGroupModel(TestGroupModel testGroupModel) {
        this.testGroupModel = testGroupModel;
    }

    public boolean isGroupTest() {
        return isGroupTest;
    }

    public void setGroupTest(boolean groupTest) {
        isGroupTest = groupTest;
    }

    /**
     * The keys written here must match those read in readSavedInstanceState. Start and end are
     * stored with day and time of day, so restored times keep their clock values.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        outState.putSerializable("testModel", testModel);
        outState.putBoolean("isGroupTest", isGroupTest);
        outState.putSerializable("testGroupModel", testGroupModel);
        // testDate is neither saved here nor restored below.
        outState.putString("testName", testName);
        outState.putString("subjectName", subjectName);
        outState.putInt("duration", getDuration());
        outState.putString("startTime", sdf.format(startTime));
        outState.putString("endTime", sdf.format(endTime));
    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            testModel = (TestModel) savedInstanceState.getSerializable("testModel");
            isGroupTest = savedInstanceState.getBoolean("isGroupTest");
            testGroupModel = (TestGroupModel) savedInstanceState.getSerializable("testGroupModel");
            testName = savedInstanceState.getString("testName");
            subjectName = savedInstanceState.getString("subjectName");
            duration = savedInstanceState.getInt("duration");
            // A missing or malformed date string makes parse throw; the exception is ignored, so
            // the times read up to then stay, for example null in a new instance.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                startTime = sdf.parse(savedInstanceState.getString("startTime"));
                endTime = sdf.parse(savedInstanceState.getString("endTime"));
            } catch (Exception e) {

            }
        }
    }
}
