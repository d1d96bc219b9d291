/*
 * Shows each earned reward as a colored card holding its points as a whole number and a localized
 * label for its reward group. Card colors rotate through a fixed palette by adapter position, and
 * labels are resolved by resource name at bind time.
 */
package com.calsara.learning.adapter.rewards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calsara.learning.R;
import com.calsara.learning.model.rewards.UserRewardModel;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class RewardsRecyclerReviewAdapter extends RecyclerView.Adapter<RewardsRecyclerReviewAdapter.ViewHolder> {

    private List<UserRewardModel> userRewardModels;
    private LayoutInflater mInflater;
    private Context context;

    // card background colors, cycled by position
    int[] colors = {R.color.new_peach_2, R.color.new_blue, R.color.new_peach_1, R.color.new_purple, R.color.new_blue_1};


    public RewardsRecyclerReviewAdapter(Context context, List<UserRewardModel> userRewardModels) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.userRewardModels = userRewardModels;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fragment_rewarddetails_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserRewardModel userRewardModel = userRewardModels.get(position);

        // Position modulo the palette size picks the color, e.g. position 7 gives index 2,
        // new_peach_1; the color follows position, so reordering the list recolors entries.
        holder.rewardCard.setCardBackgroundColor(context.getResources().getColor(colors[position % colors.length]));
        // Float points are truncated, e.g. 12.9 is shown as 12.
        holder.rewardPoints.setText(String.valueOf((int) userRewardModel.getPoints()));
        // The label's resource name is "rewards." plus the reward group, so each group needs a
        // matching string resource.
        holder.rewardType.setText(LearningUtil.getResourceString(context, "rewards." + userRewardModel.getRewardGroup()));

    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null.
        return userRewardModels.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView rewardType;
        private TextView rewardPoints;
        private CardView rewardCard;

        ViewHolder(View view) {
            super(view);
            rewardType = view.findViewById(R.id.rewardGroup);
            rewardPoints = view.findViewById(R.id.rewardPoints);
            rewardCard = view.findViewById(R.id.rewardDetailCard);
        }
    }
}
