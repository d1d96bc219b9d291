/*
 * Pages a list of test names, one TestItemFragment per name, each wired to the same click listener
 * given at construction; a null name list gives zero pages.
 */
package com.calsara.learning.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calsara.learning.fragments.TestItemFragment;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class TestItemPagerAdapter extends BasePagerAdapter {

    private TestItemFragment.TestItemClickListener itemClickListener;
    private List<String>          testNames;
    private Activity              activity;

    public TestItemPagerAdapter(Activity activity, List<String> testNames, TestItemFragment.TestItemClickListener itemClickListener, FragmentManager fm) {
        super(fm);
        this.activity = activity;
        this.testNames = testNames;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return testNames == null ? 0 : testNames.size();
    }

    @Override
    public Fragment getFragment(int position) {
        String testName = testNames.get(position);
        TestItemFragment testItemFragment = new TestItemFragment();
        testItemFragment.setItemClickListener(itemClickListener);
        testItemFragment.setTestName(testName);
        return testItemFragment;
    }

    @Override
    public float getPageWidth(int position) {
        return LearningUtil.isTablet(activity) ? 0.4f : 0.6666667f;
    }

}
