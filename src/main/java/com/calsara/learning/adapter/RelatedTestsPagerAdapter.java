/*
 * Pages through related tests, building a RelatedTestFragment for each TestBean by position. Pages
 * are narrower than the pager, so neighbouring tests stay partly visible.
 */
package com.calsara.learning.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calsara.learning.fragments.RelatedTestFragment;
import com.calsara.learning.model.TestBean;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class RelatedTestsPagerAdapter extends BasePagerAdapter {

    private List<TestBean> testObjects;
    private Activity activity;

    public RelatedTestsPagerAdapter(Activity activity,List<TestBean> testObjects, FragmentManager fm) {
        super(fm);
        this.activity=activity;
        this.testObjects = testObjects;
    }

    @Override
    public Fragment getFragment(int position) {
        // A new fragment is created on every call and given the bean for its position.
        TestBean testBean = testObjects.get(position);
        RelatedTestFragment relatedTestFragment = new RelatedTestFragment();
        relatedTestFragment.setTestBean(testBean);
        return relatedTestFragment;
    }

    @Override
    public int getCount() {
        return testObjects==null?0:testObjects.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Tablets use 0.4 of the width per page, so 1 / 0.4 = 2.5 pages are visible; phones use
        // 2/3, giving 1.5 pages.
        if(LearningUtil.isTablet(activity)){
            return 0.4f;
        }else {
            return 2.0f / 3f;
        }
    }
}
