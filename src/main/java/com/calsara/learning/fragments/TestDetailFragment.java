/*
 * Shows the details of one test held in a TestBean: name, subject, chapters, type, difficulty,
 * status, score, marks and the name of the test's category. The bean and the assessment flag must
 * be set by the caller, or restored from saved state, before the view is created, because
 * onCreateView reads the category id at once. When the bean has a category id, a fetch starts, and
 * the GET_TEST_CATEGORY reply arrives in renderUI, which fills in the category name. The other
 * fields come straight from the bean through injectData, where the assessment flag decides which
 * rows are hidden and how the level number maps to a difficulty.
 */
package com.calsara.learning.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.enums.Status;
import com.calsara.learning.enums.TestType;
import com.calsara.learning.model.TestBean;
import com.calsara.learning.model.TestCategoryModel;
import com.calsara.learning.recievers.AssessmentTestReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

public class TestDetailFragment extends BaseFragment {

    private TextView categoryName, className, testNameView, testType, subjectView, chaptersView, levelView, takenByView,
            statusView, scoredView, marksView, classNameLine, takenByLine, scoreLayoutLine, testTypeLayoutLine, testCategoryLine;
    private ImageView backButton;
    private boolean isAssessmentTest;
    private TestBean testBean;
    /**
     * Stored in onAttach, so it is set before onCreateView and injectData use it for the category
     * fetch and the colors.
     */
    private Context context;
    private LinearLayout classNameLayout, takenByLayout, scoreLayout, testTypeLayout, testCategoryLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        readSavedInstanceState(savedInstanceState);
        // Registers only when no receiver exists yet, so recreating the view does not add a second
        // GET_TEST_CATEGORY receiver.
        if (getReceiver() == null) {
            registerReceiver(new AssessmentTestReceiver(this, getContext()), CallbackAction.GET_TEST_CATEGORY.name());
        }
        // Without a category id no fetch is made, and the category text stays as the layout has
        // it.
        if (testBean.getTestCategoryId() != null) {
            LearningUtil.fetchTestCategory(context, testBean.getTestCategoryId());
        }
        return createLayoutView(R.layout.fragment_testdetails, inflater, container);
    }


    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        this.categoryName = view.findViewById(R.id.td_categoryName);
        this.className = view.findViewById(R.id.td_className);
        this.testNameView = view.findViewById(R.id.td_testNameId);
        this.testType = view.findViewById(R.id.td_testTypeId);
        this.subjectView = view.findViewById(R.id.td_subjectId);
        this.chaptersView = view.findViewById(R.id.td_chapterId);
        this.levelView = view.findViewById(R.id.td_levelId);
        this.takenByView = view.findViewById(R.id.td_takenByUsersId);
        this.statusView = view.findViewById(R.id.td_userTestStatusId);
        this.scoredView = view.findViewById(R.id.td_scoredId);
        this.marksView = view.findViewById(R.id.td_marksId);
        this.backButton = view.findViewById(R.id.td_backButtonId);
        this.scoreLayout = view.findViewById(R.id.scoreLayout);
        this.scoreLayoutLine = view.findViewById(R.id.scoreLayoutLine);
        this.classNameLayout = view.findViewById(R.id.classLayoutView);
        this.classNameLine = view.findViewById(R.id.classNameLine);
        this.takenByLayout = view.findViewById(R.id.takenByLayout);
        this.takenByLine = view.findViewById(R.id.takenByLayoutLine);
        this.testTypeLayout = view.findViewById(R.id.testTypeLayout);
        this.testTypeLayoutLine = view.findViewById(R.id.testTypeLine);
        this.backButton.setOnClickListener(LearningUtil.onBackClickListener());
        this.testCategoryLayout = view.findViewById(R.id.testCategoryLayout);
        this.testCategoryLine = view.findViewById(R.id.testCategoryLayoutLine);
        // Runs last because it writes to every view bound above.
        injectData();
    }

    @Override
    public void renderUI(String response, String requestURL) {
        // requestURL carries a CallbackAction name here; a value that matches no constant makes
        // valueOf throw IllegalArgumentException.
        CallbackAction callbackAction = CallbackAction.valueOf(requestURL);
        if (callbackAction == CallbackAction.GET_TEST_CATEGORY) {
            TestCategoryModel testCategoryModel = JsonUtils.fromJson(response, new TypeToken<TestCategoryModel>() {
            }.getType());
            // A reply that parses to null leaves the category text unchanged.
            if (testCategoryModel != null) {
                this.categoryName.setText(testCategoryModel.getName());
            }
        }
    }

    public void injectData() {
        if (isAssessmentTest) {
            // Assessment tests never show the taken-by and score rows.
            LearningUtil.hideViews(takenByLayout, takenByLine, scoreLayout, scoreLayoutLine);
            this.className.setText(testBean.getClassName());
            int color = android.R.color.holo_red_dark;
            int levelText = R.string.difficulty_difficult;
            // Levels 1 to 4 are easy, 0 or below and 5 to 7 are medium, and 8 and above are
            // difficult; for example, level 0 fails the first test and, being under 8, shows as
            // medium.
            if (testBean.getLevel() > 0 && testBean.getLevel() < 5) {
                color = R.color.green;
                levelText = R.string.difficulty_easy;
            } else if (testBean.getLevel() < 8) {
                color = android.R.color.holo_orange_dark;
                levelText = R.string.difficulty_medium;
            }
            levelView.setText(levelText);
            levelView.setTextColor(ContextCompat.getColor(context, color));
        } else {
            // Non-assessment tests hide the class-name row, so className is never set for them.
            LearningUtil.hideViews(classNameLayout, classNameLine);
            int color = android.R.color.holo_red_dark;
            int levelText = R.string.difficulty_difficult;
            // Here only level 2 is medium and level 3 is difficult; every other value, including 0
            // and 4, shows as easy in green.
            if (testBean.getLevel() == 2) {
                color = android.R.color.holo_orange_dark;
                levelText = R.string.difficulty_medium;
            } else if (testBean.getLevel() != 3) {
                color = R.color.green;
                levelText = R.string.difficulty_easy;
            }
            levelView.setText(levelText);
            levelView.setTextColor(ContextCompat.getColor(context, color));
        }
        // Practice tests hide the category row and graded tests show it; any other type id hides
        // both the type and category rows.
        if (testBean.getTypeId() == TestType.PRACTICE.getType()) {
            this.testType.setText(getString(R.string.practice_test_text));
            LearningUtil.hideViews(testCategoryLayout, testCategoryLine);
        } else if (testBean.getTypeId() == TestType.ACTUAL.getType()) {
            this.testType.setText(getString(R.string.graded_test_text));
            LearningUtil.showViews(testCategoryLayout, testCategoryLine);
        } else {
            LearningUtil.hideViews(testTypeLayout, testTypeLayoutLine, testCategoryLayout, testCategoryLine);
        }
        this.testNameView.setText(testBean.getName());
        this.subjectView.setText(testBean.getSubjectName());
        this.chaptersView.setText(testBean.getChapNames());

        String takenByText = getString(R.string.test_takenby_value_text, testBean.getNoOfUsersTaken());
        this.takenByView.setText(takenByText);
        Status status;
        // Status codes -1 and 0 both show as NEW; any other code is mapped by
        // Status.getStatusEnum.
        if (testBean.getUserTestStatus() != -1 && testBean.getUserTestStatus() != 0) {
            status = Status.getStatusEnum(testBean.getUserTestStatus());
        } else {
            status = Status.NEW;
        }
        this.statusView.setText(getString(status.getStatusStrId()));
        this.statusView.setTextColor(status.getColor());
        // The score is shown only for the two evaluated statuses, while marks are always shown.
        if (isStatusEvaluated(status)) {
            this.scoredView.setText(String.valueOf(testBean.getScore()));
        } else {
            LearningUtil.hideViews(scoreLayout, scoreLayoutLine);
        }
        this.marksView.setText(String.valueOf(testBean.getMarks()));
    }

    private boolean isStatusEvaluated(Status status) {
        return status == Status.EVALUATED || status == Status.ASSESSMENT_EVALUATED;
    }

    /**
     * Relies on the context stored in onAttach being an Activity.
     */
    @Override
    public void setTitle() {
        ((Activity) context).setTitle(getString(R.string.testdetail_title));
    }


    /**
     * Must be called before onCreateView unless saved state will supply the bean.
     */
    public void setTestBean(TestBean testBean) {
        this.testBean = testBean;
    }

    public boolean isAssessmentTest() {
        return isAssessmentTest;
    }

    public void setAssessmentTest(boolean assessmentTest) {
        isAssessmentTest = assessmentTest;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment can rebuild itself without the caller setting the
        // bean and flag again.
        outState.putSerializable("testBean", testBean);
        outState.putBoolean("isAssessmentTest", isAssessmentTest);
    }

    @Override
    public void readSavedInstanceState(Bundle savedInstanceState) {
        super.readSavedInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            testBean = (TestBean) savedInstanceState.getSerializable("testBean");
            // If the flag is missing from the bundle, the current value is kept as the default.
            isAssessmentTest = savedInstanceState.getBoolean("isAssessmentTest", isAssessmentTest);

        }
    }
}
