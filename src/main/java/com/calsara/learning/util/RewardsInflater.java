/*
 * Shows a reward overlay. Each call inflates the reward layout, adds it to the view group given at
 * construction, loads the reward image into it with Glide, and sets the whole overlay to GONE 5.3
 * seconds later. One method also animates the reward card, shows the points text and reports
 * animation events to a caller-supplied listener. The other method hides the card, so only the
 * image shows. Each call adds one more view to the group, and hidden overlays stay there with
 * visibility GONE.
 */
package com.calsara.learning.util;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.calsara.learning.R;

public class RewardsInflater {

    private ViewGroup viewGroup;
    private Context context;

    public RewardsInflater(Context context, ViewGroup viewGroup) {

        this.viewGroup = viewGroup;
        this.context = context;

    }

    /**
     * rewardPoints is formatted into the rewards_text string. The listener gets the card
     * animation's start, repeat and end callbacks, so callers can act when it finishes.
     */
    public void inflateTestRewards(int rewardPoints, Animation.AnimationListener animationListener) {
        LayoutInflater layoutInflator = LayoutInflater.from(this.context);
        // The layout is inflated with no parent, so the root's layout params are not resolved
        // here; addView then attaches it with the group's default params.
        final View rewardsView = layoutInflator.inflate(R.layout.fragment_reward, null, false);
        viewGroup.addView(rewardsView);

        ImageView rewardImg = rewardsView.findViewById(R.id.rewardImg);
        rewardImg.setVisibility(View.VISIBLE);

        int imageRes = R.drawable.reward2;
        Glide.with(rewardsView)
                .load(imageRes)
                .into(rewardImg);
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.reward);
        animation.setAnimationListener(animationListener);

        ((TextView) rewardsView.findViewById(R.id.rewardText)).setText(this.context.getString(R.string.rewards_text,rewardPoints));
        CardView cv = rewardsView.findViewById(R.id.rewardCard);

        // setAnimation only schedules the animation, which starts when the card is next drawn.
        cv.setAnimation(animation);

        // A no-argument Handler binds to the calling thread's Looper, so this must be called on a
        // thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rewardsView.setVisibility(View.GONE);
            }
        }, 5300);

    }

    public void showRewardsCelebration() {
        LayoutInflater layoutInflator = LayoutInflater.from(this.context);
        final View rewardsView = layoutInflator.inflate(R.layout.fragment_reward, null, false);
        viewGroup.addView(rewardsView);

        ImageView rewardImg = rewardsView.findViewById(R.id.rewardImg);
        rewardImg.setVisibility(View.VISIBLE);

        int imageRes = R.drawable.reward2;
        Glide.with(rewardsView)
                .load(imageRes)
                .into(rewardImg);
        CardView rewardCard = (CardView) rewardsView.findViewById(R.id.rewardCard);
        // Hides the card that holds the points text, leaving only the image visible for the same
        // 5300 ms.
        LearningUtil.hideViews(rewardCard);

        new Handler().postDelayed(() -> rewardsView.setVisibility(View.GONE), 5300);
    }
}
