/*
 * Pages through per-group result statistics: each page position maps to a group id in the sparse
 * array, and that group's counts feed a new chart fragment. Caching of built pages is left to
 * BasePagerAdapter.getItem.
 */
package com.calsara.learning.adapter;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calsara.learning.fragments.ResultChartFragment;

public class AggrResultPagerAdapter extends BasePagerAdapter {
	private SparseArray<SparseIntArray> statMap;

	public AggrResultPagerAdapter(SparseArray<SparseIntArray> statMap, FragmentManager fm) {
		super(fm);
		this.statMap = statMap;
	}

	@Override
	public Fragment getFragment(int position) {
		// keyAt follows ascending key order, so with group keys 3 and 7, position 1 gives group 7.
		int groupId = statMap.keyAt(position);
		SparseIntArray groupStat = statMap.get(groupId);
		ResultChartFragment resultChartFragment = new ResultChartFragment();
		resultChartFragment.setGroupData(groupStat);
		resultChartFragment.setGroupId(groupId);
		return resultChartFragment;
	}
	
	@Override
	public int getCount() {
		if (statMap == null)
			return 0;
		return statMap.size();
	}

}
