/*
 * Shows one numbered cell per question, colored by that question's progress, and reports taps back
 * through OnNumPadItemClick. Each State pairs a question index with NOT_VISITED, VISITED or
 * ANSWERED; its mark methods change it in place, and onBindViewHolder reads it to pick background
 * and text colors through changeColor. The adapter is not notified when a State changes or
 * setStates replaces the list, so the owner must trigger a rebind to see new colors.
 */
package com.calsara.learning.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;

import java.util.List;

public class QuestionNumPadAdapter extends RecyclerView.Adapter<QuestionNumPadAdapter.ViewHolder> {

    /**
     * Progress codes kept in State.state; binding styles only the first three, so a state holding
     * ALL or any other value keeps whatever styling the recycled cell had.
     */
    public static final int NOT_VISITED = 1;
    public static final int VISITED = 2;
    public static final int ANSWERED = 3;
    public static final int ALL = 4;

    private Context context;
    private List<State> states;
    private OnNumPadItemClick onItemClick;

    public QuestionNumPadAdapter(Context context, List<State> states) {
        this.context = context;
        this.states = states;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.fragment_item, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final State state = states.get(position);
        // holder.itemView is the ViewHolder's own TextView field, which hides RecyclerView's root
        // itemView, so text, click and colors all go to the itemButton view.
        holder.itemView.setText(String.valueOf(state.qIdx));
        // The listener captures this position's State object, so a tap reports that State as it
        // stands at tap time; with no listener set, taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    onItemClick.onNumPadItemClick(state);
                }
            }
        });
        if (state.state == NOT_VISITED) {
            changeColor(holder.itemView, R.drawable.n_layout_border_blue, R.color.white, R.color.new_blue);
        } else if (state.state == VISITED) {
            changeColor(holder.itemView, R.drawable.n_orange_background_lr, R.color.new_peach_2, R.color.white);
        } else if (state.state == ANSWERED) {
            changeColor(holder.itemView, R.drawable.n_blue_1_background_lr, R.color.new_blue_1, R.color.white);
        }

    }

    @Override
    public int getItemCount() {
        return states == null ? 0 : states.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView itemView;

        ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView.findViewById(R.id.itemButton);
        }
    }

    public void setOnItemClick(OnNumPadItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public static class State {
        private int qIdx;
        private int state;

        public State(int qIdx, int state) {
            this.qIdx = qIdx;
            this.state = state;
        }

        public void markVisited() {
            this.state = VISITED;
        }

        public void markAnswered() {
            this.state = ANSWERED;
        }

        public void unMarkAnswered() {
            // Removing an answer returns the cell to VISITED, not NOT_VISITED.
            this.state = VISITED;
        }

        public int getQIdx() {
            return qIdx;
        }

        public int getState() {
            return state;
        }
    }

    public interface OnNumPadItemClick {
        void onNumPadItemClick(State state);
    }

    public void setStates(List<State> states) {
        this.states = states;
    }


    private void changeColor(@NonNull TextView itemView, int backgroundDrawableId, int backgroundColorId, int foregroundColorId) {
        // From API 16 the drawable resource is used and backgroundColorId is ignored; older
        // versions get only the flat background color, while the text color is applied either way.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            itemView.setBackground(context.getResources().getDrawable(backgroundDrawableId));
        } else {
            itemView.setBackgroundColor(context.getResources().getColor(backgroundColorId));
        }
        itemView.setTextColor(context.getResources().getColor(foregroundColorId));
    }
}
