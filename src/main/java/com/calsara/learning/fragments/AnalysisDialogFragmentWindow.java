/*
 * Shows a dialog with no title bar whose view pager pages through a stats map supplied by the
 * caller. Call setStatsMap before the view is created, because onCreateView hands the map to
 * AggrResultPagerAdapter at that moment and a later call does not reach the pager. headerSuffix is
 * only stored and returned here.
 */
package com.calsara.learning.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.calsara.learning.R;
import com.calsara.learning.adapter.AggrResultPagerAdapter;

public class AnalysisDialogFragmentWindow extends DialogFragment {
    private SparseArray<SparseIntArray> statsMap;
    private String headerSuffix;

    public AnalysisDialogFragmentWindow() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_chapter_popup_analysis,container,false);
        ViewPager viewPager = view.findViewById(R.id.tsa_viewPager);
        // Requested here because window features must be requested before the dialog's content
        // view is set, and DialogFragment sets it after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The pager gets the child fragment manager, so it works within this dialog's own fragment
        // scope.
        viewPager.setAdapter(new AggrResultPagerAdapter(statsMap,getChildFragmentManager()));

        return view;

    }


    public SparseArray<SparseIntArray> getStatsMap() {
        return statsMap;
    }


    public void setStatsMap(SparseArray<SparseIntArray> statsMap) {
        this.statsMap = statsMap;
    }

    public String getHeaderSuffix() {
        return headerSuffix;
    }


    public void setHeaderSuffix(String headerSuffix) {
        this.headerSuffix = headerSuffix;
    }




}
