/*
 * Feeds a RecyclerView a growing list of tests, one row per TestBean, with an optional loading
 * footer kept as a blank TestBean at the end of the same list. The isLoadingAdded flag and the
 * list length together decide the view type: only the last position becomes LOADING while the flag
 * is set, and onCreateViewHolder and onBindViewHolder choose layout and binding from that type.
 * Binding turns each test's level, user count and user-test status into colors, a tooltip and a
 * status-specific popup menu. OnMenuButtonClickListener builds that menu on tap, and
 * MenuItemClickListener routes the chosen item to test creation, navigation or a fragment swap on
 * the activity.
 */
package com.calsara.learning.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.TooltipCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.List;

public class PaginationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View Types
    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private List<TestBean> testObjects;
    /**
     * True while the footer placeholder is the last element; it is set before the placeholder is
     * added so the insertion is already typed LOADING, and cleared first in clear and
     * removeLoadingFooter.
     */
    private boolean isLoadingAdded = false;
    /**
     * Every popup action casts this to FragmentActivity, so the adapter must be built with an
     * activity of that type.
     */
    private Context context;


    /**
     * Backing list for both rows and footer; setTestBeans swaps the reference without notifying
     * the RecyclerView, so the caller must refresh after it.
     */
    private List<TestBean> testBeans = new ArrayList<>();

    public PaginationAdapter(Context context) {
        this.context = context;
    }

    public List<TestBean> getTestBeans() {
        return testBeans;
    }

    public void setTestBeans(List<TestBean> testBeans) {
        this.testBeans = testBeans;
    }

    @Override
    public int getItemCount() {
        // A null list set through setTestBeans reads as zero rows here.
        return testBeans == null ? 0 : testBeans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 10 beans and the flag set, position 9 is LOADING and 0 to 8 are ITEM. A
        // bean added after the footer becomes the LOADING row instead, so removeLoadingFooter must
        // run before the next page is appended.
        return (position == testBeans.size() - 1 && isLoadingAdded) ? LOADING : ITEM;
    }

    /*
   Helpers
   _________________________________________________________________________________________________
*/

    public void add(TestBean r) {
        testBeans.add(r);
        // Notifies one insertion at the new last index; addAll goes through here, so a page of n
        // beans gives n separate insert notifications.
        notifyItemInserted(testBeans.size() - 1);
    }

    public void addAll(List<TestBean> moveResults) {
        for (TestBean result : moveResults) {
            add(result);
        }
    }

    public void remove(TestBean r) {
        // indexOf relies on TestBean.equals, so the first equal bean is the one removed, and a
        // bean not in the list is ignored.
        int position = testBeans.indexOf(r);
        if (position > -1) {
            testBeans.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The flag is reset first, then position 0 is removed repeatedly, each with its own
        // removal notification, until the list is empty; the footer placeholder goes with the
        // rest.
        isLoadingAdded = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }


    public void addLoadingFooter() {
        isLoadingAdded = true;
        // The blank TestBean carries no data; it only reserves the last position that
        // getItemViewType reports as LOADING.
        add(new TestBean());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;

        // Assumes a non-empty list whose last element is the placeholder from addLoadingFooter;
        // whatever bean sits at that position is removed.
        int position = testBeans.size() - 1;
        TestBean item = getItem(position);

        if (item != null) {
            testBeans.remove(position);
            notifyItemRemoved(position);
        }
    }

    public TestBean getItem(int position) {
        return testBeans.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        TestBean result = testBeans.get(position);

        switch (getItemViewType(position)) {
            case ITEM:
                TestVH vh = (TestVH) holder;

                StringBuilder testLevelAndTakenByText = new StringBuilder();
                // Level 2 picks the medium text and peach_1 background, level 3 the difficult text
                // and peach background; every other level falls to easy on the default blue.
                int backgroundId = R.drawable.n_blue_background;
                if (result.getLevel() == 2) {
                    testLevelAndTakenByText.append(context.getString(R.string.difficulty_medium)).append(", ");
                    backgroundId = R.drawable.n_peach_1_background;
                } else if (result.getLevel() == 3) {
                    testLevelAndTakenByText.append(context.getString(R.string.difficulty_difficult)).append(", ");
                    backgroundId = R.drawable.n_peach_background;
                } else {
                    testLevelAndTakenByText.append(context.getString(R.string.difficulty_easy)).append(", ");
                }
                // Example: level 3 with 12 users gives a tooltip of the difficult string, a comma,
                // the taken-by label, a space and the taken-by value formatted with 12, while the
                // button itself shows only 12.
                testLevelAndTakenByText.append(context.getString(R.string.test_takenby_text))
                        .append(" ").append(context.getString(R.string.test_takenby_value_text, result.getNoOfUsersTaken()));
                vh.testLevelAndTakenBy.setText(String.valueOf(result.getNoOfUsersTaken()));
                vh.testLevelAndTakenBy.setBackgroundDrawable(context.getResources().getDrawable(backgroundId));
                TooltipCompat.setTooltipText(vh.testLevelAndTakenBy, testLevelAndTakenByText.toString());

                Status status1 = null;
                // -1 stands for a test the user has no record for and maps to NEW; any other value
                // is resolved through Status.getStatusEnum.
                if (result.getUserTestStatus() == -1) {
                    status1 = Status.NEW;
                } else {
                    status1 = Status.getStatusEnum(result.getUserTestStatus());
                }

                vh.name.setText(result.getName());

                // mutate() gives this row its own drawable state, so tinting it with the status
                // color does not recolor other uses of the same resource; below API 21 the
                // drawable stays untinted.
                Drawable progressDrawable = context.getResources().getDrawable(R.drawable.n_blue_background_lr).mutate();
                if (Build.VERSION.SDK_INT >= 21) {
                    progressDrawable.setTint(status1.getColor());
                }
                vh.progressBar.setProgressDrawable(progressDrawable);

                // The status supplies the base menu entries; entry 34, which opens overall results
                // in MenuItemClickListener, is appended only when at least one user has taken the
                // test.
                List<MenuModel> menus = status1.getMenus();
                if (result.getNoOfUsersTaken() > 0) {
                    menus.add(Menus.getMenu(34));
                }
                vh.userTestStatus.setText(context.getString(status1.getStatusStrId()));
                vh.userTestStatus.setTextColor(status1.getColor());
                vh.subjectText.setText(result.getSubjectName());

                // A new listener on every bind captures this row's bean and menus, replacing any
                // listener left on a recycled holder.
                OnMenuButtonClickListener listener = new OnMenuButtonClickListener(context, menus, result);
                vh.ctxMenuImage.setOnClickListener(listener);
                break;
            case LOADING:
                // The footer row is bound but hidden, so it takes no space while still holding the
                // last position.
                holder.itemView.setVisibility(View.GONE);
                break;
        }

    }

    /*
        Event Handlers
        _________________________________________________________________________________________________
     */
    class OnMenuButtonClickListener implements View.OnClickListener {
        private List<MenuModel> menuModels;
        private PopupMenu.OnMenuItemClickListener onMenuItemClickListener;
        private Context context;

        OnMenuButtonClickListener(Context context, List<MenuModel> menuModels, TestBean testBean) {
            this.context = context;
            this.menuModels = menuModels;
            // One item listener is created per button listener and shared by every popup that
            // button opens.
            this.onMenuItemClickListener = new MenuItemClickListener(testBean);
        }

        @Override
        public void onClick(View v) {
            // The popup is rebuilt from menuModels on every tap, all in group 1 with order 0 so
            // they appear in list order, and each MenuModel's enabled flag decides whether its
            // item can be chosen.
            PopupMenu popupMenu = new PopupMenu(context, v);
            for (MenuModel menuModel : menuModels) {
                popupMenu.getMenu().add(1, menuModel.getMenuId(), 0, menuModel.getName()).setEnabled(
                        menuModel.isEnabled());
            }
            popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
            popupMenu.show();
        }
    }

    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private TestBean testBean;

        MenuItemClickListener(TestBean testBean) {
            this.testBean = testBean;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                // 30 builds a TestRequest holding only the test id and hands it to
                // LearningUtil.createUserTest.
                case 30:
                    TestRequest testRequest = new TestRequest();
                    testRequest.setTestId(testBean.getTestId());
                    LearningUtil.createUserTest((FragmentActivity) context, testRequest);
                    break;
                // Retake (31) and view results (33) both open the existing user test by its user-test id.
                case 31:
                case 33:
                    // Example: a user-test id of 57 gives the path /learning/api/usertests/57.
                    String url = "/learning/api/usertests/" + testBean.getUserTestId();
                    LearningUtil.navigateToTestDetails((FragmentActivity) context, url);
                    break;
                case 34:
                    // 34 shows OverallResultsFragment for this test's id and name in main_content
                    // under the OverallResults tag.
                    OverallResultsFragment fragment = new OverallResultsFragment();
                    fragment.setTestId(testBean.getTestId());
                    fragment.setTestName(testBean.getName());
                    LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, fragment,
                            Tag.OverallResults);
                    break;
                case 35:
                    // 35 shows TestDetailFragment with the whole bean in the same container under
                    // the TestDetails tag.
                    TestDetailFragment testDetailFragment = new TestDetailFragment();
                    testDetailFragment.setTestBean(testBean);
                    LearningUtil.replaceFragment((FragmentActivity) context, R.id.main_content, testDetailFragment,
                            Tag.TestDetails);
                    break;
            }
            // false is returned for every id, matched or not, so the click is reported as not
            // consumed.
            return false;
        }
    }

    /*
        View Holders
        _________________________________________________________________________________________________
     */

    /**
     * Loading footer ViewHolder
     */
    protected class LoadingVH extends RecyclerView.ViewHolder {
        public LoadingVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Main list's content ViewHolder
     */
    protected class TestVH extends RecyclerView.ViewHolder {
        private TextView name;
        Button testLevelAndTakenBy;
        TextView userTestStatus;
        TextView subjectText;
        ImageView ctxMenuImage;
        ProgressBar progressBar;

        public TestVH(View itemView) {
            super(itemView);
            // The views are looked up once per holder, so rebinding a recycled row does not search
            // the view tree again.
            name = (TextView) itemView.findViewById(R.id.ut_testNameId);
            testLevelAndTakenBy = (Button) itemView.findViewById(R.id.testLevelAndTakenById);
            userTestStatus = (TextView) itemView.findViewById(R.id.userTestStatusId);
            subjectText = (TextView) itemView.findViewById(R.id.subjectsId);
            ctxMenuImage = (ImageView) itemView.findViewById(R.id.testPopupId);
            progressBar = (ProgressBar) itemView.findViewById(R.id.ut_progressbar);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ITEM:
                viewHolder = getViewHolder(parent, inflater);
                break;
            case LOADING:
                // LOADING rows inflate the activity_empty layout, which onBindViewHolder then
                // hides.
                View v2 = inflater.inflate(R.layout.activity_empty, parent, false);
                viewHolder = new LoadingVH(v2);
                break;
        }
        return viewHolder;
    }

    @NonNull
    private RecyclerView.ViewHolder getViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.fragment_testlist_item, parent, false);
        viewHolder = new TestVH(v1);
        return viewHolder;
    }

}
