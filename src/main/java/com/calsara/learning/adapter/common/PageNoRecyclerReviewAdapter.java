/*
 * Draws a row of page numbers from 1 to pageNos. The current page is shown in peach with an
 * underline, and pages flagged as selected in bold green. Holders are made non-recyclable and
 * stored per position in holderMap, so highlight(int) can restyle every bound page later without a
 * rebind. currentPos tracks the current page and is set both by taps, which are also passed to the
 * OnPageClickListener, and by highlight. markPageAsSelected only records state, which shows up on
 * the next highlight call or bind.
 */
package com.calsara.learning.adapter.common;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PageNoRecyclerReviewAdapter extends RecyclerView.Adapter<PageNoRecyclerReviewAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private Context context;
    private int pageNos;
    private OnPageClickListener onPageClickListener = null;
    /**
     * Holds the last holder bound for each position; positions not yet bound are absent and are
     * skipped when restyling.
     */
    private Map<Integer, ViewHolder> holderMap = new HashMap<>();
    private Set<Integer> selectedPages = new HashSet<>();
    /**
     * Lets only the very first bind apply the default highlight to page one.
     */
    private boolean isInitialized = false;
    private int currentPos = 0;

    public PageNoRecyclerReviewAdapter(Context context, int pageNos) {
        this.pageNos = pageNos;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public PageNoRecyclerReviewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int pos) {
        View view = mInflater.inflate(R.layout.fragment_rv_pageno, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        // Keeping holders out of the recycle pool keeps each stored holder tied to its own
        // position in holderMap.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
        holderMap.put(pos, holder);
        // Positions are zero-based and labels one-based, so position 0 shows "1".
        holder.pageNoTV.setText(String.valueOf(pos + 1));
        holder.pageNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tapped page and highlights it; other pages are restyled only by a
                // later highlight call or rebind.
                currentPos = holder.getAdapterPosition();
                holder.highlight();
                if (onPageClickListener != null) {
                    onPageClickListener.onPageClick(holder.getAdapterPosition());
                }
            }
        });
        // The first bind highlights only if it is position 0; later binds highlight currentPos,
        // show marked pages in green, and style the rest plainly.
        if (!isInitialized) {
            isInitialized = true;
            if (pos == 0) {
                holder.highlight();
            }
        } else if (currentPos == pos) {
            holder.highlight();
        } else {
          highlightToSelected(holder,pos);
        }
    }

    public void highlight(final int position) {
        currentPos = position;
        // The restyle runs 100 ms later on the calling thread's looper, using whichever holders
        // are in holderMap at that moment.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Every other page goes back to green if marked and plain otherwise; the target
                // page is highlighted last, so its style wins.
                for (int i = 0; i < pageNos; i++) {
                    if (i != position) {
                        ViewHolder holder = holderMap.get(i);
                        highlightToSelected(holder,i);
                    }
                }
                ViewHolder holder = holderMap.get(position);
                if (holder != null) {
                    holder.highlight();
                }
            }
        }, 100);

    }

    public void markPageAsSelected(int pos, boolean selected) {
        if(selected) {
            selectedPages.add(pos);
        }else{
            selectedPages.remove(pos);
        }
    }

    /**
     * Returns true when the page was styled as selected; a null holder is left alone and gives
     * false.
     */
    private boolean highlightToSelected(ViewHolder holder, Integer pos) {
        if (holder != null) {
            if(selectedPages.contains(pos)){
                holder.pageNoTV.setTextColor(context.getResources().getColor(R.color.green));
                holder.pageNoTV.setTypeface(Typeface.DEFAULT_BOLD);
                holder.underline.setVisibility(View.GONE);
                return true;
            }else{
                holder.revertHighLight();
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return pageNos;
    }

    public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
        this.onPageClickListener = onPageClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView pageNoTV;
        private TextView underline;
        private ViewGroup pageNoLayout;

        public ViewHolder(View layoutView) {
            super(layoutView);
            pageNoTV = layoutView.findViewById(R.id.pageNoId);
            underline = layoutView.findViewById(R.id.underline);
            pageNoLayout = layoutView.findViewById(R.id.pageNoLayout);

        }

        private void highlight() {
            pageNoTV.setTextColor(context.getResources().getColor(R.color.new_peach));
            pageNoTV.setTypeface(Typeface.DEFAULT_BOLD);
            underline.setVisibility(View.VISIBLE);
        }

        private void revertHighLight() {
            pageNoTV.setTextColor(context.getResources().getColor(R.color.new_black));
            pageNoTV.setTypeface(Typeface.DEFAULT);
            underline.setVisibility(View.GONE);
        }
    }

    public interface OnPageClickListener {
        void onPageClick(int page);
    }
}
