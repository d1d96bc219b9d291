/*
 * Runs the spin game as a chain of server replies, each one starting the next step. Setting up the
 * views disables the button and asks for today's spin count and today's prize. Clicking spin asks
 * the server to count the spin. When the server confirms, the fragment either asks whether this
 * spin wins the prize or turns the arrow straight to points. When the animation ends, the prize or
 * the points are claimed. The REWARD reply shows the result, clears spinning and re-enables the
 * button. spinning and wonPrize carry state across these asynchronous replies.
 */
package com.calsara.learning.fragments.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsara.learning.R;
import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.DefaultCallback;
import com.calsara.learning.client.RewardsNProductCatalogClient;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.rewards.RequestType;
import com.calsara.learning.model.rewards.RewardsRequestModel;
import com.calsara.learning.recievers.DefaultBroadCastReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningConstants;
import com.calsara.learning.util.LearningUtil;
import com.calsara.learning.util.RewardsInflater;

import java.util.Map;

/**
 * Spin game, opened after a correctly answered contest question. The user has
 * MAX_CONTEST_CHANCES spins a day. Each spin is counted on the server, the server says whether it
 * wins today's prize, the arrow stops on "prize" or "points", and the prize or the points are then
 * claimed.
 */
public class SpinningGameFragment extends BaseFragment {

    /**
     * Boxed so that it stays null unless setRewardFor is called, and then no question id is sent.
     */
    private Integer rewardFor;
    /**
     * Spins used today. It starts from the server's count and is then raised locally after each
     * confirmed spin.
     */
    private int spinCount;
    /**
     * Null until GET_PRIZE returns a non-empty reply.
     */
    private String prizeId;
    private String prizeName;
    /**
     * True from the click until showReward runs. It blocks a second spin and keeps the button
     * disabled.
     */
    private boolean spinning;
    /**
     * Set by claimReward so that showReward knows whether the REWARD reply is for the prize or for
     * points.
     */
    private boolean wonPrize;

    private TextView prizeTV;
    private TextView spinArrow;
    private TextView spinsLeftTV;
    private Button spinBtn;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        registerReceiver(new DefaultBroadCastReceiver(this, getContext()),
                CallbackAction.GET_SPIN_COUNT.name(), CallbackAction.GET_PRIZE.name(),
                CallbackAction.INCREASE_SPIN_COUNT.name(), CallbackAction.GET_WINNER.name(),
                CallbackAction.REWARD.name());

        return createLayoutView(R.layout.fragment_spinning_game, inflater, container);
    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup parent, View rootView) {
        prizeTV = rootView.findViewById(R.id.spinPrize);
        spinArrow = rootView.findViewById(R.id.spinArrow);
        spinsLeftTV = rootView.findViewById(R.id.spinsLeft);
        spinBtn = rootView.findViewById(R.id.spinBtn);

        // Reset each time the views are built.
        spinning = false;
        // Enabled once the spin count is known.
        spinBtn.setEnabled(false);
        spinBtn.setOnClickListener(v -> spin());

        RewardsNProductCatalogClient client = new RewardsNProductCatalogClient(getContext());
        LearningUtil.broadCastMaskAction(getContext());
        // Both requests go out under one mask, and their replies may arrive in either order.
        client.getUserSpinCount(new DefaultCallback(getContext(), CallbackAction.GET_SPIN_COUNT));
        client.getPrizeItem(new DefaultCallback(getContext(), CallbackAction.GET_PRIZE));
    }

    @Override
    public void renderUI(String data, String responseType) {
        RewardsNProductCatalogClient client = new RewardsNProductCatalogClient(getContext());
        switch (CallbackAction.valueOf(responseType)) {
            case GET_SPIN_COUNT: {
                // {"count": spins used today}
                Map<String, Object> map = JsonUtils.fromJson(data, Map.class);
                // Numbers parsed into an untyped Map arrive as Double, so the value is unboxed as
                // double before the cast: 2.0 becomes 2.
                spinCount = (int) ((double) map.get("count"));
                showSpinsLeft();
            }
            break;
            case GET_PRIZE: {
                // {"id": .., "name": ..}; an empty reply means there is no prize today.
                if (!TextUtils.isEmpty(data)) {
                    Map<String, Object> map = JsonUtils.fromJson(data, Map.class);
                    // The id is read as any Number and turned into an integer string, so 7.0
                    // becomes "7" for the winner request and the claim path.
                    prizeId = String.valueOf(((Number) map.get("id")).intValue());
                    prizeName = String.valueOf(map.get("name"));
                    prizeTV.setText(getString(R.string.spin_today_prize, prizeName));
                    LearningUtil.showViews(prizeTV);
                }
            }
            break;
            case INCREASE_SPIN_COUNT:
                // Counted locally only after the server confirms. For example, with a limit of 3,
                // a count of 1 becomes 2 and one spin is shown as left.
                spinCount++;
                showSpinsLeft();
                // Without a prize today every spin stops on points.
                if (prizeId != null) {
                    // Masks the screen while the server decides whether this spin wins.
                    LearningUtil.broadCastMaskAction(getContext());
                    client.getPrizeWinner(prizeId, new DefaultCallback(getContext(), CallbackAction.GET_WINNER));
                } else {
                    rotate(false);
                }
                break;
            case GET_WINNER:
                // "true" when this spin wins today's prize.
                rotate(Boolean.valueOf(data));
                break;
            case REWARD:
                showReward(data);
                break;
        }
    }

    private void showSpinsLeft() {
        // Clamped at 0, so a count above the limit shows 0, not a negative number. For example,
        // limit 3 and count 5 give 0.
        int spinsLeft = Math.max(LearningConstants.MAX_CONTEST_CHANCES - spinCount, 0);
        spinsLeftTV.setText(getString(R.string.spins_left, spinsLeft));
        // spinning stays true until showReward runs, so the update after INCREASE_SPIN_COUNT keeps
        // the button disabled.
        spinBtn.setEnabled(!spinning && spinsLeft > 0);
    }

    private void spin() {
        // Ignores clicks while a spin is already in progress.
        if (spinning) {
            return;
        }
        // Tells the user no spins are left instead of sending a request.
        if (spinCount >= LearningConstants.MAX_CONTEST_CHANCES) {
            LearningUtil.showMessageDialog(getContext(), getString(R.string.no_spins_left));
            return;
        }
        // Set before the request, so every reply in the chain sees the spin as in progress.
        spinning = true;
        spinBtn.setEnabled(false);

        LearningUtil.broadCastMaskAction(getContext());
        new RewardsNProductCatalogClient(getContext())
                .increaseSpinCount(new DefaultCallback(getContext(), CallbackAction.INCREASE_SPIN_COUNT));
    }

    /**
     * Five turns, then the arrow points up at "prize" or down at "points".
     */
    private void rotate(final boolean prize) {
        // A prize gives 1800 degrees, so the arrow ends where it started. Points give 1980
        // degrees, a half turn further.
        float endAngle = 5 * 360 + (prize ? 0 : 180);
        // Both pivots are 0.5 relative to the view itself, so the arrow turns about its own
        // centre.
        RotateAnimation animation = new RotateAnimation(0, endAngle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(3000);
        // Keeps the arrow at its final angle after the animation. Without it, the arrow would jump
        // back to 0.
        animation.setFillAfter(true);
        // The decelerate interpolator makes the arrow slow down to a stop over the 3000 ms.
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The user may have left the screen while the arrow turned.
                if (isAdded()) {
                    claimReward(prize);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        spinArrow.startAnimation(animation);
    }

    private void claimReward(boolean prize) {
        // Stored before the request because the REWARD reply does not say which claim it answers.
        wonPrize = prize;
        RewardsNProductCatalogClient client = new RewardsNProductCatalogClient(getContext());
        LearningUtil.broadCastMaskAction(getContext());
        if (prize) {
            // The claim path is built from prizeId: an id of "7" gives "/prizes/7/winner".
            client.markWinner("/prizes/" + prizeId + "/winner", new DefaultCallback(getContext(), CallbackAction.REWARD));
        } else {
            RewardsRequestModel request = new RewardsRequestModel();
            request.setRequestType(RequestType.GAME);
            request.setUserId(LearningUtil.getUser(getContext()).getId());
            // The contest question that earned the spin; 0 when opened straight from the game card.
            if (rewardFor != null) {
                request.setId(rewardFor);
            }
            // Marks these points as a spin bonus.
            request.setBonusType("SPIN");
            client.rewardPoints(request, new DefaultCallback(getContext(), CallbackAction.REWARD));
        }
    }

    private void showReward(String data) {
        // The reward overlay is inflated into this fragment's own root layout.
        RewardsInflater rewardsInflater = new RewardsInflater(getContext(), (ViewGroup) getLayoutView());
        if (wonPrize) {
            rewardsInflater.showRewardsCelebration();
            // For a prize, the reply data is not read. The saved prizeName is shown instead.
            LearningUtil.showMessageDialog(getContext(), getString(R.string.spin_prize_won, prizeName));
        } else if (!TextUtils.isEmpty(data)) {
            // {"points": n}, as for test rewards; the points are added to the home balance.
            Map<String, Object> map = JsonUtils.fromJson(data, Map.class);
            // Unboxed from Double like the spin count: 10.0 becomes 10 points.
            final int points = (int) ((double) map.get("points"));
            // Zero points show no overlay and add nothing to the home balance.
            if (points > 0) {
                rewardsInflater.inflateTestRewards(points, null);
                ((HomePageActivity) getActivity()).addMyPalCashPoints(points);
            }
        }
        // Cleared after every reward reply, prize or points. The button is then enabled again only
        // if spins remain.
        spinning = false;
        showSpinsLeft();
    }

    @Override
    public void setTitle() {
    }

    /**
     * Boxes the id, so claimReward sends it with the points.
     */
    public void setRewardFor(int questionId) {
        this.rewardFor = questionId;
    }
}
