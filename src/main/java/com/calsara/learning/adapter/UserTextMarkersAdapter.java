/*
 * Lists a user's marked chapter texts, each row rendered by a RevisionView set to chapter-marker
 * mode. onCreateViewHolder inflates a row and looks up its RevisionView once; onBindViewHolder
 * configures that view with MathJax settings, hands it the marked text and renders it. Because
 * RecyclerView reuses holders, each bind first makes the row visible again, undoing any hiding
 * left by an earlier failed bind.
 */
package com.calsara.learning.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;
import com.calsara.learning.components.RevisionView;
import com.calsara.learning.enums.RevisionType;
import com.calsara.learning.model.UserChapterMarkedText;

import java.util.List;

public class UserTextMarkersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context                    context;
    private List<UserChapterMarkedText> markedTexts;


    public UserTextMarkersAdapter(Context context, List<UserChapterMarkedText> markers) {
        this.context = context;
        this.markedTexts = markers;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.fragment_usertextmarkers_item,
                parent, false
        );

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // A failure while binding one row is caught and logged, and that row is hidden, so it does
        // not stop the rest of the list from binding.
        holder.itemView.setVisibility(View.VISIBLE);
        try {
            // The cast holds because onCreateViewHolder only ever creates this adapter's
            // ViewHolder.
            ViewHolder vh = (ViewHolder) holder;
            UserChapterMarkedText userMarkedText = markedTexts.get(position);
            // MathJax setup sent on every bind: TeX input with single dollar signs as inline
            // delimiters, HTML-CSS output with the TeX font, no preview or math menu, and zero
            // processing and update delays.
            String cfg = "MathJax.Hub.Config({ jax: [\"input/TeX\",\"output/HTML-CSS\"],tex2jax: { inlineMath: [['$','$']],preview: 'none'}, SVG: {\n" +
                    "   preferredFont:\"TeX\"  }, \"HTML-CSS\" : {   preferredFont:\"TeX\", fonts: [\"TeX\"], imageFont:null },showMathMenu : false, })\n" +
                    "MathJax.Hub.processSectionDelay = 0\n" +
                    "MathJax.Hub.processUpdateTime = 0\n" +
                    "MathJax.Hub.processUpdateDelay = 0";

            vh.revisionView.config(cfg);
            vh.revisionView.setRevisionType(RevisionType.CHAPTERMARKER);
            vh.revisionView.setChapterMarker(userMarkedText);
            vh.revisionView.render();
        } catch (Exception e) {
            Log.e("UserTextMarkersAdapter", "Failed to bind marker at position " + position, e);
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Needs a non-null list; rows map to list positions one to one.
        return markedTexts.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private RevisionView revisionView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            // Looked up once per holder so later binds reuse it.
            revisionView = itemView.findViewById(R.id.utm_RevisionView);
        }
    }
}
