/*
 * Shows a list of tests as rows, each with a difficulty badge, name, status, subject, an optional
 * score and a menu button. The menu entries come from the test's Status, plus an Overall Results
 * entry when anyone has taken the test. Clicking the button builds a PopupMenu from those entries,
 * and choosing one runs MenuItemClickListener, which either starts a user test or swaps a detail
 * or results fragment into R.id.main_content. Both listeners cast the Activity to
 * FragmentActivity, so the adapter needs one.
 */
package com.calsara.learning.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.calsara.learning.R;
import com.calsara.learning.enums.Status;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.OverallResultsFragment;
import com.calsara.learning.fragments.TestDetailFragment;
import com.calsara.learning.model.MenuModel;
import com.calsara.learning.model.TestBean;
import com.calsara.learning.model.TestRequest;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.Menus;

import java.util.List;

public class TestListAdapter extends ArrayAdapter<TestBean> {

    private Activity      context;
    private List<TestBean> testObjects;

    public TestListAdapter(Activity context, List<TestBean> testObjects) {
        super(context, R.layout.fragment_testlist_item, testObjects);
        this.context = context;
        this.testObjects = testObjects;
    }

    /**
     * Acts on the chosen popup entry for the one TestBean captured when the row was bound; ids
     * with no case do nothing.
     */
    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        private TestBean testBean;

        MenuItemClickListener(TestBean testBean) {
            this.testBean = testBean;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case 30:
                    TestRequest test = new TestRequest();
                    test.setTestId(testBean.getTestId());
                    LearningUtil.createUserTest((FragmentActivity) context, test);
                    break;
                case 35:
                    final TestDetailFragment f = new TestDetailFragment();
                    f.setTestBean(testBean);
                    LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, f, Tag.TestDetails);
                    break;
                // Entries 31 and 33 both open the user test's details through an endpoint built
                // from the user test id; id 57 gives "/learning/api/usertests/57".
                case 31:
                case 33:
                    final String testEndpoint = "/learning/api/usertests/" + testBean.getUserTestId();
                    LearningUtil.navigateToTestDetails((FragmentActivity) context, testEndpoint);
                    break;
                case 34:
                    final OverallResultsFragment overallResultsFragment = new OverallResultsFragment();
                    overallResultsFragment.setTestId(testBean.getTestId());
                    overallResultsFragment.setTestName(testBean.getName());
                    LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, overallResultsFragment, Tag.OverallResults);
                    break;
                default:
                    break;
            }
            // Returns false in every case, reporting the click to PopupMenu as not consumed.
            return false;
        }
    }

    /**
     * Rebuilds the popup from the captured entries on every click, so each menu shows the list as
     * it stood when the row was bound.
     */
    class OnMenuButtonClickListener implements View.OnClickListener {

        private Activity                        context;
        private List<MenuModel>                 menuModels;
        private PopupMenu.OnMenuItemClickListener onMenuItemClickListener;

        OnMenuButtonClickListener(Activity context, List<MenuModel> menuModels, TestBean testBean) {
            this.context = context;
            this.menuModels = menuModels;
            this.onMenuItemClickListener = new MenuItemClickListener(testBean);
        }

        @Override
        public void onClick(final View v) {

            PopupMenu popup = new PopupMenu(context, v);
            Menu menu = popup.getMenu();

            for (MenuModel model : menuModels) {
                // Each entry keeps its model id as item id, which is what onMenuItemClick switches
                // on; disabled models are still listed but cannot be picked.
                menu.add(Menu.FIRST, model.getMenuId(), Menu.NONE, model.getName()).setEnabled(model.isEnabled());
            }

            popup.setOnMenuItemClickListener(onMenuItemClickListener);
            popup.show();
        }
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        TestBean testObject = testObjects.get(position);
        // A new row is inflated on each call; convertView is not reused.
        View rowView = LayoutInflater.from(context).inflate(R.layout.fragment_testlist_item, null);

        Button testLevelAndTakenById = (Button) rowView.findViewById(R.id.testLevelAndTakenById);

        int levelId = testObject.getLevel();
        int levelStrId;
        int colorId;

        // Level 2 maps to medium and 3 to difficult; any other value, such as 0 or 1, falls back
        // to the easy label and blue.
        if (levelId == 2) {
            levelStrId = R.string.difficulty_medium_short;
            colorId = R.color.new_peach_1;
        } else if (levelId == 3) {
            levelStrId = R.string.difficulty_difficult_short;
            colorId = R.color.new_peach;
        } else {
            levelStrId = R.string.difficulty_easy_short;
            colorId = R.color.new_blue;
        }

        testLevelAndTakenById.setText(levelStrId);
        testLevelAndTakenById.setBackgroundColor(context.getResources().getColor(colorId));

        TextView testName = (TextView) rowView.findViewById(R.id.ut_testNameId);
        testName.setText(testObject.getName());

        TextView userTestStatus = (TextView) rowView.findViewById(R.id.userTestStatusId);

        // A user test status of -1 is treated as a test not yet started; other values are looked
        // up through Status.getStatusEnum.
        Status status = testObject.getUserTestStatus() == -1 ? Status.NEW : Status.getStatusEnum(testObject.getUserTestStatus());

        List<MenuModel> menuItems = status.getMenus();

        // Add 'Overall Results' to the list
        if (testObject.getNoOfUsersTaken() > 0) {
            menuItems.add(Menus.getMenu(34));
        }

        userTestStatus.setText(context.getString(status.getStatusStrId()));
        userTestStatus.setTextColor(status.getColor());

        // The score view is filled only for evaluated tests, so other rows keep whatever the
        // layout gives it.
        if (status == Status.EVALUATED) {
            TextView score = (TextView) rowView.findViewById(R.id.scoreId);
            score.setText(String.valueOf(testObject.getScore()));
        }

        TextView subjectName = (TextView) rowView.findViewById(R.id.subjectsId);
        subjectName.setText(testObject.getSubjectName());

        ImageView menuButton = (ImageView) rowView.findViewById(R.id.testPopupId);
        // The listener captures this row's menu list and TestBean, so each row's popup acts on its
        // own test.
        menuButton.setOnClickListener(new OnMenuButtonClickListener(context, menuItems, testObject));

        return rowView;
    }
}
