/*
 * Builds a pager that loops from its last page back to its first. CircularAdapter reports one
 * extra position after the real fragments and maps every position onto a fragment by remainder, so
 * the extra position shows fragment 0 again. Each constructor registers an OnPageChangeListener
 * that reads the count from the pager's adapter. When the extra position is selected, the listener
 * jumps to position 0 without animation. The listener casts the adapter, so the adapter must be a
 * CircularAdapter.
 */
package com.calsara.learning.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CircularViewPager extends ViewPager {

    public CircularViewPager(@NonNull Context context) {
        super(context);
        addOnPageChangeListener(new OnPageChangeListener(this));

    }

    public CircularViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener(this));
    }


    public void setAdapter(CircularAdapter adapter) {
        super.setAdapter(adapter);
    }

    public static abstract class CircularAdapter extends FragmentStatePagerAdapter {

        public CircularAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * The remainder maps the extra wrap-around position onto fragment 0; with 3 fragments,
         * position 3 gives 3 % 3 = 0.
         */
        @Override
        public Fragment getItem(int position) {
            return getFragment(position % getFragmentsCount());
        }

        public abstract Fragment getFragment(int i);

        public abstract int getFragmentsCount();

        // one extra page after the last fragment, used to wrap around to the first one
        @Override
        public final int getCount() {
            // With 3 fragments this returns 4; with 0 or 1 fragment no extra page is added, so the
            // count equals the fragment count.
            return getFragmentsCount() > 1 ? getFragmentsCount() + 1 : getFragmentsCount();
        }
    }

    class OnPageChangeListener implements ViewPager.OnPageChangeListener {

        private CircularViewPager pager;

        OnPageChangeListener(CircularViewPager pager) {
            this.pager = pager;
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        /**
         * With 3 fragments getCount is 4, so selecting position 3 gives 3 + 1 == 4 and jumps back
         * to 0; with one fragment, selecting position 0 already satisfies the test and re-selects
         * 0.
         */
        @Override
        public void onPageSelected(int i) {
            int last = ((CircularAdapter) this.pager.getAdapter()).getCount();
            if (i + 1 == last) {
                // Passing false switches without a scroll animation, so the change from the
                // duplicate fragment 0 to the real one is not visible.
                this.pager.setCurrentItem(0, false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
