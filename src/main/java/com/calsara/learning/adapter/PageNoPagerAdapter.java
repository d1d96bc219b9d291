/*
 * Supplies one PageNoFragment for each page number to a pager. Every fragment shares the same
 * click listener, and each page is given an equal fraction of the pager's width.
 */
package com.calsara.learning.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calsara.learning.fragments.PageNoFragment;

/**
 * Adapter for swiping through page Nos.
 */

public class PageNoPagerAdapter extends BasePagerAdapter {
    private PageNoFragment.OnPageClickListener onPageClickListener = null;
    private int pageNos;

    public PageNoPagerAdapter(int pageNos, PageNoFragment.OnPageClickListener onPageClickListener, FragmentManager fm) {
        super(fm);
        this.onPageClickListener = onPageClickListener;
        this.pageNos = pageNos;
    }

    @Override
    public Fragment getFragment(int position) {
        // A new fragment is built each time. Page numbers are one-based, so position 0 shows page
        // 1.
        PageNoFragment fragment = new PageNoFragment();
        fragment.setOnPageClickListener(onPageClickListener);
        fragment.setPageNo(position + 1);
        return fragment;
    }

    public PageNoFragment.OnPageClickListener getOnPageClickListener() {
        return onPageClickListener;
    }

    @Override
    public int getCount() {
        return pageNos;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 1/pageNos of the width, so all pages fit on screen together. With 4
        // pages, each takes 0.25.
        return 1f / (float) pageNos;
    }
}
