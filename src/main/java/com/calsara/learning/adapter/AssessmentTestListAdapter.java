/*
 * Lists the user's assessment tests and sends each row to its next step. onBindViewHolder works
 * out a status for each row: a row whose user test id is not positive counts as START, any other
 * row maps its stored status through the Status enum, and a row with no stored status becomes
 * MISSED once the server time is past the end time. That status tints the progress bar, chooses
 * which of the solve button, continue button or status label is shown, and fills the row's popup
 * menu. The buttons and menu entries lead to the two navigation helpers or to test details, each
 * replacing the main content fragment.
 */
package com.calsara.learning.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;
import com.calsara.learning.enums.Status;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.AssessmentUserTestFragment;
import com.calsara.learning.fragments.TestDetailFragment;
import com.calsara.learning.fragments.TestInstructionFragment;
import com.calsara.learning.model.ClassSubject;
import com.calsara.learning.model.MenuModel;
import com.calsara.learning.model.TestBean;
import com.calsara.learning.model.TestModel;
import com.calsara.learning.model.UserTestModel;
import com.calsara.learning.util.AssessmentUserSubjectsHolder;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.Menus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AssessmentTestListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Must be a FragmentActivity, since every navigation path below casts it to one.
     */
    private Context context;
    /**
     * Starts empty; setUserTestModels replaces the reference, and getItemCount treats a null list
     * as empty.
     */
    private List<UserTestModel> userTestModels = new ArrayList<>();


    public AssessmentTestListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_assessmenttestlist_item, parent, false);
        return new AssessmentTestHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed, and the steps after it are not run for that row.
        try {
            UserTestModel model = userTestModels.get(position);
            TestModel test = model.getTest();
            AssessmentTestHolder assessmentTestHolder = (AssessmentTestHolder) holder;

            // Shows text such as "20 questions | 50 marks".
            assessmentTestHolder.qsnAndMarks.setText(test.getNoOfQuestions() + " questions | "+ test.getMarks()+" marks");
            // The start date is day/month/year, and both times use a 12-hour clock with an AM/PM
            // marker, so only the start carries a date.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat stf = new SimpleDateFormat("hh:mm aaa");
            assessmentTestHolder.startDate.setText(sdf.format(test.getStartTime()));
            assessmentTestHolder.startTime.setText(stf.format(test.getStartTime()));
            assessmentTestHolder.endTime.setText(stf.format(test.getEndTime()));
            assessmentTestHolder.name.setText(test.getName());
            // Rows without a positive user test id keep START and never read their stored status.
            Status status = Status.START;
            if (model.getId() > 0) {
                status = Status.getStatusEnum(model.getStatus());
            }
            // mutate gives this row its own drawable state, so tinting one row does not recolor
            // others that share the resource. The tint uses the status from before the MISSED
            // check below, and it is skipped below API 21.
            Drawable progressDrawable =context.getResources().getDrawable(R.drawable.n_blue_background_lr).mutate();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDrawable.setTint(status.getColor());
            }
            assessmentTestHolder.progressBar.setProgressDrawable(progressDrawable);

            List<MenuModel> menuModels = new ArrayList<>();
            // This overrides whatever status was picked above, but only when no status is stored;
            // for example, an unsaved test whose end time has passed on the server clock shows as
            // MISSED.
            if (test.getServerTime().after(test.getEndTime()) && model.getStatus() == null) {
                status = Status.MISSED;
            }
            // Only START, UNFINISHED and MISSED change visibility here. The first two also add
            // their menu entry (74 or 31), which MenuItemClickListener maps to the same actions as
            // the solve and continue buttons.
            if (status == Status.START) {
                menuModels.add(Menus.getMenu(74));
                LearningUtil.showViews(assessmentTestHolder.solveTest);
                LearningUtil.hideViews(assessmentTestHolder.continueTest
                        , assessmentTestHolder.userTestStatus);
            } else if (status == Status.UNFINISHED) {
                menuModels.add(Menus.getMenu(31));
                LearningUtil.hideViews(assessmentTestHolder.solveTest
                        , assessmentTestHolder.userTestStatus);
                LearningUtil.showViews(assessmentTestHolder.continueTest);
            } else if (status == Status.MISSED) {
                assessmentTestHolder.userTestStatus.setText(context
                        .getString(R.string.user_test_status_missed));
                LearningUtil.hideViews(assessmentTestHolder.solveTest
                        , assessmentTestHolder.continueTest);
                LearningUtil.showViews(assessmentTestHolder.userTestStatus);
            }
            // Entry 35 is added for every row and opens test details.
            menuModels.add(Menus.getMenu(35));

            // For these statuses both buttons are hidden, and the label shows the status's own
            // text and color.
            if (Status.ASSESSMENT_EVALUATED.equals(status)
                    || Status.EVALUATED.equals(status)
                    || Status.CANCELLED.equals(status)
                    || Status.ANSWERS_ACCEPTED.equals(status)) {
                assessmentTestHolder.userTestStatus.setText(context.getString(status.getStatusStrId()));
                assessmentTestHolder.userTestStatus.setTextColor(status.getColor());
                LearningUtil.showViews(assessmentTestHolder.userTestStatus);
                LearningUtil.hideViews(assessmentTestHolder.solveTest, assessmentTestHolder.continueTest);
            }
            // Final copy so the anonymous click listeners below can capture this row's model.
            final UserTestModel finalModel = model;
            // If the holder has no matching subject, the subject text is left as it was.
            ClassSubject subjectModel = AssessmentUserSubjectsHolder.getInstance().getClassSubject(test.getSubjectId());
            if(subjectModel != null) {
                assessmentTestHolder.subjectText.setText(subjectModel.getSubject().getName());
            }
            // A new listener is built on each bind, so the popup always uses this row's current
            // menu list and model.
            final OnMenuButtonClickListener onMenuButtonClickListener = new OnMenuButtonClickListener(context, menuModels
                    , model);

            assessmentTestHolder.ctxMenuImage.setOnClickListener(onMenuButtonClickListener);
            assessmentTestHolder.solveTest.setOnClickListener(new View.OnClickListener() { //solve test
                @Override
                public void onClick(View view) {
                    navigateToTestInstructions((FragmentActivity) context, finalModel.getTest());
                }
            });
            assessmentTestHolder.continueTest.setOnClickListener(new View.OnClickListener() { //continue test
                @Override
                public void onClick(View view) {
                    navigateToContinueTest(finalModel);
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        return userTestModels == null ? 0 : userTestModels.size();
    }

    /**
     * Opens the test-taking fragment on the saved user test id, setting whether it is online from
     * the test and setting the practice graded flag to true.
     */
    private void navigateToContinueTest(UserTestModel model) {
        int ubTestId = model.getId();
        AssessmentUserTestFragment userTestFragment = new AssessmentUserTestFragment();
        userTestFragment.setOnline(LearningUtil.isOnlineTest(model.getTest()));
        userTestFragment.setUserTestId(ubTestId);
        userTestFragment.setPracticeGradedTest(true);
        LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, userTestFragment,
                Tag.AssessmentUserTest);
    }


    /**
     * Instructions open only when the test's subject is in the holder; otherwise a no-access
     * message dialog is shown and nothing is navigated.
     */
    private void navigateToTestInstructions(FragmentActivity activity, TestModel testModel) {
        TestInstructionFragment testInstructionFragment = new TestInstructionFragment();
        int subjectId = testModel.getSubjectId();
        ClassSubject classSubject = AssessmentUserSubjectsHolder.getInstance().getClassSubject(subjectId);
        if (classSubject != null) {
            testInstructionFragment.setTestModel(testModel);
            testInstructionFragment.setTestName(testModel.getName());
            testInstructionFragment.setSubjectName(classSubject.getSubject().getName());
            testInstructionFragment.setDuration(testModel.getDuration());
            testInstructionFragment.setStartTime(testModel.getStartTime());
            testInstructionFragment.setEndTime(testModel.getEndTime());

            LearningUtil.replaceFragment(activity, R.id.main_content,
                    testInstructionFragment, Tag.TestInstructions);
        } else {
            LearningUtil.showMessageDialog(activity, activity.getString(
                    R.string.dont_have_subject_access_msg));
        }
    }

    public List<UserTestModel> getUserTestModels() {
        return userTestModels;
    }

    public void setUserTestModels(List<UserTestModel> userTestModels) {
        this.userTestModels = userTestModels;
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    class AssessmentTestHolder extends RecyclerView.ViewHolder {

        private TextView name;
        TextView qsnAndMarks, startDate, startTime, endTime,
                userTestStatus, subjectText;
        ProgressBar progressBar;
        Button solveTest, continueTest;
        ImageView ctxMenuImage;

        public AssessmentTestHolder(@NonNull View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.ut_testNameId);
            qsnAndMarks = (TextView) itemView.findViewById(R.id.qsnNmarks);
            solveTest = (Button) itemView.findViewById(R.id.btnSolveTest);
            continueTest = (Button) itemView.findViewById(R.id.btnContinueTest);
            startDate = (TextView) itemView.findViewById(R.id.ut_startDate);
            startTime = (TextView) itemView.findViewById(R.id.ut_startTime);
            endTime = (TextView) itemView.findViewById(R.id.ut_endTime);
            userTestStatus = (TextView) itemView.findViewById(R.id.userTestStatus);
            subjectText = (TextView) itemView.findViewById(R.id.subjectsId);
            ctxMenuImage = (ImageView) itemView.findViewById(R.id.testPopupId);
            progressBar = (ProgressBar) itemView.findViewById(R.id.ut_progressbar);
        }
    }

    /**
     * Builds a fresh popup on every tap of the menu icon, adding each entry of this row's list
     * with its id, name and enabled state.
     */
    class OnMenuButtonClickListener implements View.OnClickListener {
        private Context context;
        private PopupMenu.OnMenuItemClickListener onMenuItemClickListener;
        private List<MenuModel> menuModels;

        OnMenuButtonClickListener(Context context, List<MenuModel> menuModels
                , UserTestModel testBean) {
            this.context = context;
            this.menuModels = menuModels;
            this.onMenuItemClickListener = new MenuItemClickListener(testBean);
        }

        @Override
        public void onClick(View view) {
            PopupMenu popup = new PopupMenu(context, view);
            for (MenuModel menuModel : menuModels) {
                // All items share order 0 in group Menu.FIRST, so they keep the order in which
                // they were added.
                popup.getMenu().add(Menu.FIRST, menuModel.getMenuId(), 0, menuModel.getName())
                        .setEnabled(menuModel.isEnabled());
            }

            popup.setOnMenuItemClickListener(onMenuItemClickListener);
            popup.show(); //showing popup menu
        }
    }

    /**
     * Maps popup item ids back to actions: 74 and 31 reuse the solve and continue navigation, and
     * 35 opens details for an assessment test built from the test and its stored status.
     */
    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private UserTestModel testBean;

        MenuItemClickListener(UserTestModel testBean) {
            this.testBean = testBean;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            switch (menuItem.getItemId()) {
                case 74: {
                    navigateToTestInstructions((FragmentActivity) context, testBean.getTest());
                    break;
                }
                case 31: {
                    navigateToContinueTest(testBean);
                    break;
                }
                case 35: {
                    TestDetailFragment testDetailFragment = new TestDetailFragment();
                    testDetailFragment.setTestBean(new TestBean(testBean.getTest()
                            , testBean.getStatus()));
                    testDetailFragment.setAssessmentTest(true);
                    LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content,
                            testDetailFragment, Tag.TestDetails);
                    break;
                }
            }
            // Returning false reports the click as not consumed.
            return false;
        }
    }

}
