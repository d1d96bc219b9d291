/*
 * Shows one page number as a tappable tab. When tapped, it passes itself to the registered
 * listener so the owner knows which page was chosen. highLight and revertHighlight swap the text
 * colour and size and show or hide an underline. setPageNo must be called before the view is
 * built, because the number is written into the text view only once during initialization.
 */
package com.calsara.learning.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsara.learning.R;
import com.calsara.learning.util.LearningUtil;

public class PageNoFragment extends BaseFragment {

    public interface  OnPageClickListener {
        void onPageClick(PageNoFragment fragment);
    }

    private TextView pageNoTV   = null;
    private TextView underline  = null;
    private int pageNo;
    private View pageNoLayout = null;
    private OnPageClickListener onPageClickListener ;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createLayoutView(R.layout.fragment_pageno,inflater,container);
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View view) {
        pageNoTV = view.findViewById(R.id.pageNoId);
        underline = view.findViewById(R.id.underline);
        // pageNo is read only here, so a later setPageNo does not change the displayed text.
        pageNoTV.setText(String.valueOf(pageNo));

        pageNoLayout = view.findViewById(R.id.pageNoLayout);
        pageNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with no listener set is ignored.
                if(onPageClickListener != null)
                    onPageClickListener.onPageClick(PageNoFragment.this);
            }
        });
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    /**
     * Needs the view to exist and the fragment to be attached, since it uses pageNoTV and
     * getContext().
     */
    public void highLight(){
        pageNoTV.setTextColor(getContext().getResources().getColor(R.color.new_peach));
        // The size comes from a dimension resource through LearningUtil and is applied in sp
        // units.
        pageNoTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, LearningUtil.getDimension(getContext(), R.dimen.header_text_size));
        underline.setVisibility(View.VISIBLE);

    }
    /**
     * Restores the black text, the normal size and the hidden underline.
     */
    public void revertHighlight(){
        pageNoTV.setTextColor(getContext().getResources().getColor(R.color.new_black));
        pageNoTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, LearningUtil.getDimension(getContext(), R.dimen.normal_text_size_1));
        underline.setVisibility(View.GONE);
    }

    @Override
    public void renderUI(String callback, String actionName) {

    }

    @Override
    public void setTitle() {
    }
}
