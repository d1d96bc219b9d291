/*
 * Feeds a circular pager with one TitbitsDisplayFragment per element of a list of maps, each map
 * holding UserTitbits keyed by an integer. getFragment copies the titbit's text, ids, mark,
 * concept and marked counts into a new fragment, and setPrimaryItem records the fragment on screen
 * so callers can reach it through getCurrentFragment.
 */
package com.calsara.learning.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calsara.learning.components.CircularViewPager;
import com.calsara.learning.fragments.TitbitsDisplayFragment;
import com.calsara.learning.model.UserTitbits;

import java.util.List;
import java.util.Map;

public class TitbitsPagerAdapter extends CircularViewPager.CircularAdapter {

    private List<Map<Integer, UserTitbits>> tbMap;
    private List<Fragment>                  fragmentList = null;
    TitbitsDisplayFragment currentFragment;

    public TitbitsPagerAdapter(List<Map<Integer, UserTitbits>> tbMap, FragmentManager fm) {
        super(fm);
        this.tbMap = tbMap;
    }

    public Fragment getFragment(int listPosition) {
        Fragment fragment;

        // Only one titbit per map is used: the loop keeps the value of the last entry it visits,
        // and an empty map leaves the blank UserTitbits created here.
        Map<Integer, UserTitbits> iterMap = tbMap.get(listPosition);
        UserTitbits tb = new UserTitbits();
        for (Map.Entry<Integer, UserTitbits> entry : iterMap.entrySet()) {
            int key = entry.getKey();
            tb = entry.getValue();
        }

        TitbitsDisplayFragment titbitsDisplayFragment = new TitbitsDisplayFragment();
        titbitsDisplayFragment.setTitbitValue(tb.getDescription());
        titbitsDisplayFragment.setTitbitId(tb.getId());
        titbitsDisplayFragment.setUtId(tb.getUserTitbitId());

        titbitsDisplayFragment.setMarkId(tb.getMarkId());
        titbitsDisplayFragment.setChapterConcept(tb.getChapterConcept());
        titbitsDisplayFragment.setConceptId(tb.getConceptId());
        titbitsDisplayFragment.setTotalImportantMarked(tb.getCountOfImportant());
        titbitsDisplayFragment.setTotalDifficultMarked(tb.getCountOfDifficult());
        fragment = titbitsDisplayFragment;
        return fragment;
    }

    @Override
    public int getFragmentsCount() {
        return tbMap.size();
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast assumes every page object is a TitbitsDisplayFragment; currentFragment stays
        // null until the pager first sets a primary item.
        this.currentFragment = ((TitbitsDisplayFragment) object);
    }
    public TitbitsDisplayFragment getCurrentFragment(){return currentFragment;}
}
