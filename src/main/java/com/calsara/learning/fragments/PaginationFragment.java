/*
 * Abstract base for paged screens built on a ViewPager and a RecyclerView of page numbers.
 * Subclasses implement onPagerPageSelected, which is invoked only while the pager has an adapter.
 * The prev, next and pageNoText fields are not looked up here, and clearComponents releases these
 * view references together with the pager.
 */
package com.calsara.learning.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calsara.learning.R;

public abstract class PaginationFragment extends BaseFragment  {

    /**
     * Starts at -1 until a subclass assigns a page count.
     */
    protected int totalPages = -1;
    protected ViewPager viewPager ;
    protected Button prev;
    protected Button next ;
    protected TextView pageNoText;
    protected RecyclerView rvPageNo;

    @Override
    public void renderUI(String callback, String actionName) {
        // Override if you need to
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        viewPager = view.findViewById(R.id.pager);
        // Clearing the adapter means page-selection events reach subclasses only after they
        // install a new adapter.
        viewPager.setAdapter(null);
        rvPageNo = view.findViewById(R.id.rvPageNo);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int position ;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                this.position = position ;
            }

            @Override
            public void onPageSelected(int position) {
                // Events that arrive while no adapter is set are dropped.
                if(viewPager.getAdapter()!= null)
                    onPagerPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected abstract void onPagerPageSelected(int position);

    @Override
    public void clearComponents() {
        // rvPageNo is not nulled here, unlike the other view references.
        viewPager =  null;
        prev = null;
        next = null;
        pageNoText = null ;
        super.clearComponents();
    }
}
