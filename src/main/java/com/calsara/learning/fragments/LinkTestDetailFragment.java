/*
 * Shows the details of one assessment test passed in through setTestBean and, when that test
 * belongs to a group, the group's schedule too. onCreateView registers an AssessmentTestReceiver
 * for ASSESSMENT_GET_GROUP_TEST and, for a grouped test, sends the group request through
 * fetchGroupTest before the layout is built. initializeUIComponents binds the views, hides the
 * group section for ungrouped tests and fills the test fields through injectData. The group fields
 * stay empty until renderUI receives the group JSON. The test must be set before onCreateView, and
 * the context captured in onAttach is needed for colours and the title.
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
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.AssessmentClient;
import com.calsara.learning.enums.Status;
import com.calsara.learning.model.ChapterModel;
import com.calsara.learning.model.ClassSubject;
import com.calsara.learning.model.SubjectModel;
import com.calsara.learning.model.TestGroupModel;
import com.calsara.learning.model.TestGroupSubjectModel;
import com.calsara.learning.model.TestModel;
import com.calsara.learning.recievers.AssessmentTestReceiver;
import com.calsara.learning.util.AssessmentSubjectsHolder;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.text.SimpleDateFormat;
import java.util.Iterator;

public class LinkTestDetailFragment extends BaseFragment{

    /**
     * Test being shown. onCreateView, initializeUIComponents and injectData all dereference it, so
     * setTestBean has to run before the view is created or those calls throw on a null test.
     */
    private TestModel testBean;

    /**
     * Host captured in onAttach. It is used for colour lookup in injectData and is cast to
     * Activity in setTitle.
     */
    private Context context;

    private TextView testNameView;
    private TextView subjectView;
    private TextView chaptersView;
    private TextView levelView;
    private TextView statusView;

    private TextView noOfQuestionsTV;
    private TextView marksView;

    private LinearLayout scoreLayout;

    private TextView groupTestName;
    private TextView groupTestClass;
    private TextView groupTestSubjectNames;
    private TextView groupTestStartDate;
    private TextView groupTestStartTime;
    private TextView groupTestEndTime;

    private LinearLayout groupTestDetailLayout;

    private ImageView backButton;


    private LinearLayout levelIdLayout;
    private TextView levelIdLine;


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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration is skipped when a receiver already exists, so creating the view again does
        // not register a second one for the same action.
        if(getReceiver() == null) {
            registerReceiver(new AssessmentTestReceiver(this, getContext()), CallbackAction.ASSESSMENT_GET_GROUP_TEST.name());
        }

        // Only grouped tests send the group request. It goes out before createLayoutView, and its
        // reply fills the group views in renderUI.
        if(testBean.getTestGroupId() != null) {
            fetchGroupTest();
        }
        return createLayoutView(R.layout.fragment_link_test_detail, inflater, container);
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {

        testNameView = view.findViewById(R.id.td_testNameId);
        subjectView = view.findViewById(R.id.td_subjectId);
        chaptersView = view.findViewById(R.id.td_chapterId);
        levelView = view.findViewById(R.id.td_levelId);
        statusView = view.findViewById(R.id.td_userTestStatusId);

        noOfQuestionsTV = view.findViewById(R.id.td_noOfQuestionsId);
        marksView = view.findViewById(R.id.td_marksId);

        scoreLayout = view.findViewById(R.id.td_scoreLayout);

        //group test details
        groupTestName = view.findViewById(R.id.td_gtName);
        groupTestClass = view.findViewById(R.id.td_gtClassName);
        groupTestSubjectNames = view.findViewById(R.id.td_gtSubjectNames);
        groupTestStartDate = view.findViewById(R.id.td_gtStartDate);
        groupTestStartTime = view.findViewById(R.id.td_gtStartTime);
        groupTestEndTime = view.findViewById(R.id.td_gtEndTime);

        groupTestDetailLayout = view.findViewById(R.id.td_groupTestLayout);

        backButton = view.findViewById(R.id.td_backButtonId);

        levelIdLayout = view.findViewById(R.id.levelIdLayout);
        levelIdLine = view.findViewById(R.id.levelIdLine);


        //Hide views as not needed.


        if(testBean.getTestGroupId() == null){
            // Ungrouped tests have no group data to load, so the whole group section is hidden
            // instead of being left blank.
            LearningUtil.hideViews(groupTestDetailLayout);
        }

        backButton.setOnClickListener(LearningUtil.onBackClickListener());

        injectData();
    }

    @Override
    public void renderUI(String data, String callbackName) {
        // valueOf throws for a name that is not a CallbackAction constant. Only the group-test
        // action is handled; any other constant does nothing.
        switch (CallbackAction.valueOf(callbackName)) {
            case ASSESSMENT_GET_GROUP_TEST: {
                TestGroupModel model = JsonUtils.fromJson(data, new TypeToken<TestGroupModel>() {}.getType());
                // Dates print as day, short month and year, and times print on a 12-hour clock
                // with an AM/PM marker, both in the default locale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("dd-MMM-yyyy");

                SimpleDateFormat simpleTimeFormat = new SimpleDateFormat ("hh:mm aaa");
                groupTestClass.setText(LearningUtil.getClassAndDivisionNames(model.getDivisions(), getContext()));

                // Builds an abbreviation from the first letter of each subject name, skipping
                // empty names, with no separator: subjects Maths, (empty), Physics give "MP".
                StringBuilder subjectName = new StringBuilder();
                for(TestGroupSubjectModel m: model.getSubjects()){
                    if (!m.getSubject().getName().isEmpty()) {
                        subjectName.append(m.getSubject().getName().charAt(0));
                    }
                }
                groupTestName.setText(model.getName());
                groupTestSubjectNames.setText(subjectName);
                groupTestStartDate.setText(simpleDateFormat.format( model.getStartTime()));
                groupTestStartTime.setText(simpleTimeFormat.format (model.getStartTime()));
                groupTestEndTime.setText(simpleTimeFormat.format ( model.getEndTime()));
            }
            break;
        }
    }

    public void injectData(){

        testNameView.setText(testBean.getName());

        ClassSubject classSubject = AssessmentSubjectsHolder.getInstance().getClassSubject(testBean.getSubjectId());

        SubjectModel subjectModel = classSubject.getSubject();

        subjectView.setText(subjectModel.getName());

        Integer[] selChapterIds = testBean.getChapters();
        StringBuilder chapNames = new StringBuilder();
        // Numbering follows the subject's chapter order, not the test's. Subject chapters A(3),
        // B(5), C(7) with selected ids {7, 3} give "\n1- A\n2- C", so the text starts with a line
        // break.
        int count = 1;
        for(ChapterModel c: classSubject.getChapters()){
            for(Integer chapId: selChapterIds){
                if(c.getId() == chapId){
                    chapNames.append("\n").append(count).append("- ").append(c.getName());
                    count++;
                }
            }
        }
        chaptersView.setText(chapNames.toString());

        int color;
        int levelStrRes;

        // A missing level hides both the level row and its divider line instead of showing a
        // label.
        if( testBean.getLevelId() != null) {
            // Levels 1 to 4 are easy in green, and any other level below 8 is medium in orange, so
            // 6 is medium and so are 0 and negatives. Levels of 8 and above are difficult in red.
            if (testBean.getLevelId() > 0 && testBean.getLevelId() < 5) {
                color = R.color.green;
                levelStrRes = R.string.difficulty_easy;
            } else if (testBean.getLevelId() < 8) {
                color = android.R.color.holo_orange_dark;
                levelStrRes = R.string.difficulty_medium;
            } else {
                color = android.R.color.holo_red_dark;
                levelStrRes = R.string.difficulty_difficult;
            }

            levelView.setText(levelStrRes);
            levelView.setTextColor(ContextCompat.getColor(context, color));
        } else {
            LearningUtil.hideViews(levelIdLayout, levelIdLine);
        }

        // Publishing takes precedence: a published test shows Published even when grouped. An
        // unpublished grouped test is Linked or Unlinked by its linked flag, and an unpublished
        // ungrouped test is Unfinished.
        Status status = testBean.isPublish() ? Status.Published : testBean.getTestGroupId() != null && testBean.getLinked() ? Status.TEST_LINKED :
                testBean.getTestGroupId() != null && !testBean.getLinked() ? Status.TEST_UNLINKED : Status.UNFINISHED;
        statusView.setText(getString(status.getStatusStrId()));
        statusView.setTextColor(status.getColor());

        noOfQuestionsTV.setText(String.valueOf(testBean.getNoOfQuestions()));
        marksView.setText(String.valueOf(testBean.getMarks()));
    }



    /*  Extended functions   */

    @Override
    public void setTitle() {
        ((Activity)context).setTitle(getString(R.string.testdetail_title));
    }

    /**
     * Must be called before the view is created. Nothing here refreshes the views if the test
     * changes later.
     */
    public void setTestBean(TestModel testBean) {
        this.testBean = testBean;
    }

    /**
     * Broadcasts the mask action, then asks AssessmentClient for the test's group. The callback is
     * built for ASSESSMENT_GET_GROUP_TEST, the action the receiver from onCreateView listens for.
     */
    private void fetchGroupTest(){
        LearningUtil.broadCastMaskAction(getContext());
        AssessmentClient client = new AssessmentClient(getContext());
        BaseCallback callback = CallbackFactory.getCallback(getContext(), CallbackAction.ASSESSMENT_GET_GROUP_TEST);
        client.fetchGroupTest(testBean.getTestGroupId(), callback);
    }
}
