/*
 * Binds each UserTestGroupModel in the list to a group-test card showing the test name, subject
 * initials and icons, class or division names, start date, time window and a colored status label.
 * The isViewResult flag picks one of two modes: in result mode both action buttons are hidden and
 * the popup menu offers result entries, while otherwise the status decides whether a start or a
 * continue button shows. Each row gets its own popup menu listener, which passes the chosen entry
 * to MenuItemClickListener for that row's model. Every navigation replaces the fragment in
 * R.id.main_content, so the adapter's context must be a FragmentActivity.
 */
package com.calsara.learning.adapter.grouptest;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;
import com.calsara.learning.adapter.PaginationAdapter;
import com.calsara.learning.enums.Status;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.AssessmentUserTestFragment;
import com.calsara.learning.fragments.GroupTestDetailFragment;
import com.calsara.learning.fragments.OverallResultsFragment;
import com.calsara.learning.fragments.TestInstructionFragment;
import com.calsara.learning.fragments.UserTestGroupScoreFragment;
import com.calsara.learning.model.MenuModel;
import com.calsara.learning.model.Subject;
import com.calsara.learning.model.TestClassDivisionModel;
import com.calsara.learning.model.TestGroupModel;
import com.calsara.learning.model.TestGroupSubjectModel;
import com.calsara.learning.model.UserTestGroupModel;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.Menus;
import com.calsara.learning.util.UserSubjectsHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static com.calsara.learning.util.LearningUtil.getClassAndDivisionNames;
import static com.calsara.learning.util.LearningUtil.getDimension;
import static com.calsara.learning.util.LearningUtil.hideViews;
import static com.calsara.learning.util.LearningUtil.navigateToUserTestGroup;
import static com.calsara.learning.util.LearningUtil.replaceFragment;
import static com.calsara.learning.util.LearningUtil.showViews;

public class GroupTestsAdapter extends PaginationAdapter {

    /**
     * Used for resources, popup menus and fragment navigation; it is cast to Activity and
     * FragmentActivity while binding and on clicks.
     */
    private Context context;
    /**
     * Rows to show, one card per entry; when null, as the single-argument constructor leaves it,
     * getItemCount returns 0.
     */
    private List<UserTestGroupModel> userTestGroupModels;
    /**
     * True selects result mode: neither the start nor the continue button shows, and the popup
     * menu gains result entries depending on status.
     */
    private boolean isViewResult;

    public GroupTestsAdapter(Context context, List<UserTestGroupModel> userTestGroupModels, boolean isViewResult) {
        super(context);
        this.context = context;
        this.userTestGroupModels = userTestGroupModels;
        this.isViewResult = isViewResult;
    }

    /**
     * Leaves the row list null and isViewResult false, so getItemCount returns 0 for an adapter
     * built this way.
     */
    public GroupTestsAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching (false) because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_group_test_item, parent, false);
        return new GroupTestHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, so the row keeps only what was set
        // before the failure.
        try {
            UserTestGroupModel userTestGroupModel = userTestGroupModels.get(position);
            TestGroupModel testGroupModel = userTestGroupModel.getTestGroup();
            GroupTestHolder groupTestHolder = (GroupTestHolder) holder;
            // New formatters are made on every bind; the date shows day, abbreviated month name
            // and four-digit year, the times a 12-hour clock with an AM/PM marker.
            SimpleDateFormat startDate = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat time = new SimpleDateFormat("hh:mm aaa");
            List<TestGroupSubjectModel> subjects = testGroupModel.getSubjects();
            // The initials gathered here become the subject label under the test name.
            StringBuilder subjectsName = new StringBuilder();
            // Holders are reused across rows, so icons left by the previously bound row are
            // cleared before this row's icons are added.
            groupTestHolder.subjectIconsLayout.removeAllViews();
            for (TestGroupSubjectModel subjectModel : subjects) {
                Subject subject = subjectModel.getSubject();
                // Only the first letter of each name is kept, so "Maths" and "Physics" give "MP".
                // An empty name adds no letter.
                if (!subject.getName().isEmpty()) {
                    subjectsName.append(subject.getName().charAt(0));
                }
                // The resource name is the subject's icon name plus "_bg", so "maths" looks up
                // "@drawable/maths_bg". An unmatched name gives id 0, and that subject gets no
                // icon.
                String drawIcon = "@drawable/"+subject.getDrawableIcon()+"_bg";
                int resource = context.getResources().getIdentifier(drawIcon, null, context.getPackageName());
                if (resource == 0) {
                    continue;
                }
                Drawable drawable = context.getResources().getDrawable(resource);
                ImageView icon = new ImageView(context);
                // Icon size comes from the subject_icon_width and subject_icon_height dimension
                // resources, looked up by name on each loop pass.
                int width = (int) getDimension(context, context.getResources().getIdentifier("@dimen/subject_icon_width", null, context.getPackageName()));
                int height = (int) getDimension(context, context.getResources().getIdentifier("@dimen/subject_icon_height", null, context.getPackageName()));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                // Margins are in pixels, 12 on the left and right, spacing the icons apart
                // horizontally.
                layoutParams.setMargins(12, 0, 12, 0);
                icon.setImageDrawable(drawable);
                groupTestHolder.subjectIconsLayout.addView(icon, layoutParams);
            }

            // Entries are collected per row and handed to the row's popup listener; their ids are
            // what MenuItemClickListener switches on.
            List<MenuModel> menuModels = new ArrayList<>();
            if (isViewResult) {
                // With no status the label reads as not attended and entry 33 is left out, so the
                // menu can't open that user test group.
                if (userTestGroupModel.getStatus() == null) {
                    setStatus(groupTestHolder, R.string.not_attended, context.getResources().getColor(R.color.new_peach));
                } else {
                    Status status = Status.getStatusEnum(userTestGroupModel.getStatus());
                    // Worked example: an evaluated test whose group has showResult true and is not
                    // multi-org yields entries 33, 73, 34 and then 82.
                    menuModels.add(Menus.getMenu(33));
                    // Entry 73, which opens the group score screen, needs both an evaluated status
                    // and the group's showResult flag.
                    if (status == Status.ASSESSMENT_EVALUATED && userTestGroupModel.getTestGroup().getShowResult()) {
                        menuModels.add(Menus.getMenu(73));
                    }
                    setStatus(groupTestHolder, status.getStatusStrId(), status.getColor());
                }
                // Entry 34, which opens the overall results screen, is offered only for groups
                // that are not multi-org.
                if (!userTestGroupModel.getTestGroup().getMultiOrg())
                    menuModels.add(Menus.getMenu(34));
                hideViews(groupTestHolder.solveGroupTest, groupTestHolder.continueTest);
            } else {
                // No status here means the test has not been started, so only the start button
                // shows.
                if (userTestGroupModel.getStatus() == null) {
                    setStatus(groupTestHolder, Status.START.getStatusStrId(), Status.START.getColor());
                    showViews(groupTestHolder.solveGroupTest);
                    hideViews(groupTestHolder.continueTest);
                } else {
                    Status status = Status.getStatusEnum(userTestGroupModel.getStatus());
                    setStatus(groupTestHolder, status.getStatusStrId(), status.getColor());
                    // Only an unfinished attempt shows the continue button; every other status
                    // hides both buttons.
                    if (status == Status.UNFINISHED) {
                        showViews(groupTestHolder.continueTest);
                        hideViews(groupTestHolder.solveGroupTest);
                    } else {
                        hideViews(groupTestHolder.solveGroupTest, groupTestHolder.continueTest);
                    }
                }
            }

            // Entry 82, which opens the group test details, is added in both modes and always
            // comes last.
            menuModels.add(Menus.getMenu(82));

            List<TestClassDivisionModel> divisions = testGroupModel.getDivisions();
            // With no division list the class name is looked up by the group's class id; a
            // non-empty list is joined into class and division names and the label is made
            // visible; an empty list leaves the label as it was.
            if (divisions == null) {
                String classRel= UserSubjectsHolder.getInstance().getclass(testGroupModel.getClassId());
                groupTestHolder.className.setText(classRel);

            } else if (divisions != null && divisions.size() > 0){
                showViews(groupTestHolder.className);
                groupTestHolder.className.setText(getClassAndDivisionNames(divisions, context));
            }
            groupTestHolder.groupTestName.setText(testGroupModel.getName());
            groupTestHolder.subjectNames.setText(subjectsName);
            groupTestHolder.startDate.setText(startDate.format(testGroupModel.getStartTime()));
            groupTestHolder.startTime.setText(time.format(testGroupModel.getStartTime()));
            groupTestHolder.endTime.setText(time.format(testGroupModel.getEndTime()));
            // A new listener per bind captures this row's menu list and model, so a recycled
            // holder never opens the previous row's menu.
            OnMenuButtonClickListener buttonClickListener = new OnMenuButtonClickListener((Activity) context, menuModels, userTestGroupModel);
            groupTestHolder.ctxMenuImage.setOnClickListener(buttonClickListener);
            groupTestHolder.solveGroupTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateToTestInstructions(testGroupModel);
                }
            });
            groupTestHolder.continueTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resumes the attempt as an online group test keyed by the user test group id
                    // rather than the test group id.
                    AssessmentUserTestFragment assessmentUserTestFragment = new AssessmentUserTestFragment();
                    assessmentUserTestFragment.setGroupTest(true);
                    assessmentUserTestFragment.setOnline(true);
                    assessmentUserTestFragment.setUserTestGroupId(userTestGroupModel.getId());
                    replaceFragment((FragmentActivity) context, R.id.main_content, assessmentUserTestFragment, Tag.AssessmentUserTest);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * setTextColor takes the value as a color, so callers pass a resolved color, not a color
     * resource id; statusStrId is a string resource id.
     */
    private void setStatus(GroupTestHolder groupTestHolder, int statusStrId, int color) {
        groupTestHolder.testGroupStatus.setText(context.getString(statusStrId));
        groupTestHolder.testGroupStatus.setTextColor(color);
    }

    /**
     * Opens the instructions screen for a test group with its name, subject initials, duration and
     * start and end times; the initials are rebuilt as in onBindViewHolder, so an empty subject
     * name adds nothing.
     */
    private void navigateToTestInstructions(TestGroupModel testGroupModel) {
       TestInstructionFragment fragment = new TestInstructionFragment();
        StringBuilder subjectsInitial = new StringBuilder();
        for (TestGroupSubjectModel subjectModel : testGroupModel.getSubjects()) {
            if (!subjectModel.getSubject().getName().isEmpty()) {
                subjectsInitial.append(subjectModel.getSubject().getName().charAt(0));
            }
        }
        fragment.setGroupTest(true);
        fragment.setTestGroupModel(testGroupModel);
        fragment.setTestName(testGroupModel.getName());
        fragment.setSubjectName(String.valueOf(subjectsInitial));
        fragment.setDuration(testGroupModel.getDuration());
        fragment.setStartTime(testGroupModel.getStartTime());
        fragment.setEndTime(testGroupModel.getEndTime());
        LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, fragment, Tag.TestInstructions);
    }

    @Override
    public int getItemCount() {
        return userTestGroupModels == null ? 0 : userTestGroupModels.size();
    }

    /**
     * Looks up the card's views by id once per inflated row, so later binds reuse them instead of
     * searching the layout again.
     */
    class GroupTestHolder extends RecyclerView.ViewHolder {

        ImageView ctxMenuImage;
        TextView groupTestName;
        TextView subjectNames;
        TextView className;
        TextView startDate;
        TextView startTime;
        TextView endTime;
        TextView testGroupStatus;
        LinearLayout subjectIconsLayout;
        Button solveGroupTest;
        Button continueTest;

        public GroupTestHolder(@NonNull View itemView) {
            super(itemView);
            ctxMenuImage = itemView.findViewById(R.id.gtPopupId);
            groupTestName = itemView.findViewById(R.id.gtName);
            subjectNames = itemView.findViewById(R.id.gtSubjectsName);
            className = itemView.findViewById(R.id.gtClassName);
            startDate = itemView.findViewById(R.id.gtStartDate);
            startTime = itemView.findViewById(R.id.gtStartTime);
            endTime = itemView.findViewById(R.id.gtEndTime);
            testGroupStatus = itemView.findViewById(R.id.gtStatus);
            subjectIconsLayout = itemView.findViewById(R.id.subjectIconsLayout);
            solveGroupTest = itemView.findViewById(R.id.solveGroupTest);
            continueTest = itemView.findViewById(R.id.continueGroupTest);
        }
    }

    /**
     * Shows a row's popup menu on each click of the menu icon, built fresh from the entries
     * collected while binding.
     */
    class OnMenuButtonClickListener implements View.OnClickListener {

        private Activity context;
        private List<MenuModel> menuModels;
        private PopupMenu.OnMenuItemClickListener onMenuItemClickListener;

        OnMenuButtonClickListener(Activity context, List<MenuModel> menuModels, UserTestGroupModel userTestGroupModel) {
            this.context = context;
            this.menuModels = menuModels;
            // One item listener per row, tied to that row's model and shared by every popup this
            // listener shows.
            this.onMenuItemClickListener = new GroupTestsAdapter.MenuItemClickListener(userTestGroupModel);
        }

        @Override
        public void onClick(View view) {
            PopupMenu popupMenu = new PopupMenu(context, view);
            for (MenuModel data : menuModels) {
                // Each entry goes in group 1 with order 0, so items keep the order they were
                // added; the menu id becomes the item id that MenuItemClickListener matches.
                MenuItem mi = popupMenu.getMenu().add(1, data.getMenuId(), 0, data.getName());
                // Entries flagged as not enabled still appear in the menu but can't be chosen.
                mi.setEnabled(data.isEnabled());
            }
            popupMenu.setOnMenuItemClickListener(this.onMenuItemClickListener);
            popupMenu.show();
        }
    }

    /**
     * Opens the detail screen for the given test group in the main content area.
     */
    private void navigateGroupTestDetails(TestGroupModel userTestGroupModel) {
        GroupTestDetailFragment groupTestDetailFragment = new GroupTestDetailFragment();
        groupTestDetailFragment.setTestGroupModel(userTestGroupModel);
        replaceFragment((FragmentActivity) context, R.id.main_content, groupTestDetailFragment, Tag.TestGroupDetail);
    }


    /**
     * Sends a chosen popup entry to its screen for one row's user test group; ids not listed do
     * nothing.
     */
    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        private UserTestGroupModel userTestGroupModel;
        private TestGroupModel testGroupModel;

        MenuItemClickListener(UserTestGroupModel userTestGroupModel) {
            this.userTestGroupModel = userTestGroupModel;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Item ids are the menu ids passed to Menus.getMenu when building the popup
            switch (item.getItemId()) {
                case 82:
                    navigateGroupTestDetails(userTestGroupModel.getTestGroup());
                    break;
                case 33:
                    // Opens the user test group by its own id, not the test group id.
                    navigateToUserTestGroup(context, userTestGroupModel.getId());
                    break;
                case 73:
                    UserTestGroupScoreFragment userTestGroupScoreFragment = new UserTestGroupScoreFragment();
                    userTestGroupScoreFragment.setUserTestGroupId(userTestGroupModel.getId());
                    replaceFragment((FragmentActivity) context, R.id.main_content, userTestGroupScoreFragment, Tag.TestGroupScore);
                    break;
                case 34:
                    OverallResultsFragment overallResultsFragment = new OverallResultsFragment();
                    // The overall results screen is keyed by the test group's id and name, with
                    // group mode set.
                    overallResultsFragment.setTestId(userTestGroupModel.getTestGroup().getId());
                    overallResultsFragment.setTestName(userTestGroupModel.getTestGroup().getName());
                    overallResultsFragment.setGroupTest(true);
                    replaceFragment((FragmentActivity) context, R.id.main_content, overallResultsFragment, Tag.OverallResults);
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
