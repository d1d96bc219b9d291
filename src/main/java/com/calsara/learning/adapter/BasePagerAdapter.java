/*
 * Base for fragment pagers that keeps each page fragment it builds, keyed by position, so a
 * repeated request for a position returns the same instance. Subclasses only supply getFragment.
 * destroyFragments removes every kept fragment in one transaction through the manager given to the
 * constructor.
 */
package com.calsara.learning.adapter;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

public abstract class BasePagerAdapter extends FragmentStatePagerAdapter {
	protected SparseArray<Fragment> fragmentMap = new SparseArray<>();

	private FragmentManager fm;
	
	public BasePagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = fragmentMap.get(position);
		if (fragment != null)
			return fragment;
		fragment = getFragment(position);
		fragmentMap.put(position, fragment);
		return fragment;
	}
	
	public abstract Fragment getFragment(int position);
	
	
	public void destroyFragments() {
		if (fragmentMap.size() > 0) {
			FragmentTransaction transaction = fm.beginTransaction();
			for (int i = 0; i < fragmentMap.size(); i ++) {
				transaction.remove(fragmentMap.valueAt(i));
			}
			// Committing while allowing state loss lets the removal run even after the host's
			// state has been saved.
			transaction.commitAllowingStateLoss();
		}
	}

	
	public FragmentManager getFm() {
		return fm;
	}
	
	

}
