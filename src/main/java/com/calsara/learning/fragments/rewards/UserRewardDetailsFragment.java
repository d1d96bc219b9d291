/*
 * Builds a rewards dashboard from three independent requests started in onCreateView: aggregated
 * rewards, redemptions and the product catalog. Each request carries a callback tagged with its
 * action. The receiver registered for those three names hands the JSON to renderUI, which switches
 * on the action to fill one section. Earnings and redemptions are horizontal lists whose headers
 * show summed points, and the catalog list is created in code and appended to the main layout. The
 * total shown comes from the host activity's balance, not from the fetched records.
 */
package com.calsara.learning.fragments.rewards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.adapter.rewards.ProductCatalogRecyclerReviewAdapter;
import com.calsara.learning.adapter.rewards.RewardsRecyclerReviewAdapter;
import com.calsara.learning.adapter.rewards.RewardsRedemptionsRecyclerReviewAdapter;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.RewardsNProductCatalogClient;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.PageResponse;
import com.calsara.learning.model.rewards.ProductCatalogModel;
import com.calsara.learning.model.rewards.UserRedemptionModel;
import com.calsara.learning.model.rewards.UserRewardModel;
import com.calsara.learning.recievers.RewardsNProductCatalogReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * UserRewards - View Only User rewards details: earnings, redemptions and the product catalog,
 * fetched through RewardsNProductCatalogClient and delivered back via RewardsNProductCatalogReceiver.
 */
public class UserRewardDetailsFragment extends BaseFragment {

    /**
     * Views start null and are set in initializeUIComponents. clearComponents resets the three
     * lists and the total view.
     */
    private RecyclerView userRewardsRV=null ;
    private TextView totalRewardsTV=null;
    private RecyclerView productCatalogRV=null;
    private RecyclerView redemptionRV=null;

    private TextView earningsHeaderTV=null;
    private TextView redemptionHeaderTV=null;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before the requests are sent, so each reply tagged with one of these names is
        // routed to renderUI.
        registerReceiver(new RewardsNProductCatalogReceiver(this, getContext()),
                CallbackAction.AGGR_USER_REWARDS.name(),
                CallbackAction.PRODUCT_CATALOG.name(),
                CallbackAction.USER_REDEMPTIONS.name());
        // Only fetchUserRewards broadcasts the waiting mask, and the other two requests start
        // without it.
        fetchUserRewards();
        fetchUserRedemptions();

        fetchProductCatalog();
        return createLayoutView(R.layout.fragment_rewarddetails, inflater, container);
    }
    @Override
    public void setTitle() {

    }
    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View layoutView) {
        //Initialize Grid manager to list the Rewards in a horizontal Grid ...
        GridLayoutManager rvLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        // A span count of 1 with horizontal orientation gives a single row that scrolls sideways.
        userRewardsRV =  layoutView.findViewById(R.id.rvRewards);
        userRewardsRV.setLayoutManager(rvLayoutManager);

        // The same single horizontal row, used for redemptions.
        GridLayoutManager redemLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        redemptionRV = layoutView.findViewById(R.id.rvRedemptionRewards);
        redemptionRV.setLayoutManager(redemLayoutManager);
        totalRewardsTV = layoutView.findViewById(R.id.totalRewards);
        ViewGroup mainLayoutView = layoutView.findViewById(R.id.rewardDetailsLayout);
        earningsHeaderTV = layoutView.findViewById(R.id.earningsHeader);
        redemptionHeaderTV = layoutView.findViewById(R.id.redemptionHeader);

        // Inflated through LearningUtil rather than found by id, then added as the last child of
        // rewardDetailsLayout.
        productCatalogRV = LearningUtil.inflateProductCatalogRV(getContext());
        // nested scrolling disabled for the product catalog list
        productCatalogRV.setNestedScrollingEnabled(false);
        mainLayoutView.addView(productCatalogRV);
    }


    @Override
    public void renderUI(String json, String callbackAction)
    {
        // An empty reply for any action is ignored, leaving that section as it was.
        if(!LearningUtil.isEmpty(json)) {
            // Throws IllegalArgumentException if the string is not a CallbackAction name. Actions
            // not listed below fall to default and change nothing.
            CallbackAction action = CallbackAction.valueOf(callbackAction);
            switch (action) {
                case AGGR_USER_REWARDS:
                    Type listType = new TypeToken<List<UserRewardModel>>() {}.getType();
                    List<UserRewardModel> userRewardModelList = JsonUtils.fromJson(json, listType);
                    RewardsRecyclerReviewAdapter rewardsRecyclerReviewAdapter = new RewardsRecyclerReviewAdapter(getContext(), userRewardModelList);
                    // The total shows the activity's current balance, which can differ from the
                    // sum of the fetched earnings computed below.
                    int  myPalCash  = ((HomePageActivity) getContext()).getMyPalCashPoints();
                    userRewardsRV.setAdapter(rewardsRecyclerReviewAdapter);
                    totalRewardsTV.setText(String.valueOf(myPalCash));
                    //fetch reward earnings
                    float rewardEarnings=0;
                    // Sums the float points and truncates only at display, so 12.5 + 7.75 = 20.25
                    // shows as 20.
                    for (UserRewardModel userRewardPoint: userRewardModelList) {
                        rewardEarnings += userRewardPoint.getPoints();
                    }
                    earningsHeaderTV.setText(getContext().getString(R.string.reward_earnings_text,(int) rewardEarnings));
                    break;
                case PRODUCT_CATALOG:
                    // The catalog reply is paged, and only the items of the returned page reach
                    // the adapter.
                    Type listProductType = new TypeToken<PageResponse<ProductCatalogModel>>() {
                    }.getType();
                    PageResponse<ProductCatalogModel> pageResponse = JsonUtils.fromJson(json, listProductType);
                    //Create Adapter
                    ProductCatalogRecyclerReviewAdapter productCatalogRecyclerReviewAdapter = new ProductCatalogRecyclerReviewAdapter(getContext(), pageResponse.getItems());
                    productCatalogRV.setAdapter(productCatalogRecyclerReviewAdapter);
                    break;
                case USER_REDEMPTIONS:
                    Type userRedemptionsListType = new TypeToken<List<UserRedemptionModel>>() {
                    }.getType();
                    List<UserRedemptionModel> userRedemptionModelList = JsonUtils.fromJson(json, userRedemptionsListType);

                    // When the list is empty, redemptionRV gets no adapter and the redemption
                    // header text is never set.
                    if (userRedemptionModelList.size() > 0) {
                        RewardsRedemptionsRecyclerReviewAdapter redemptionsRecyclerReviewAdapter = new RewardsRedemptionsRecyclerReviewAdapter(getContext(), userRedemptionModelList);
                        redemptionRV.setAdapter(redemptionsRecyclerReviewAdapter);
                        // The same truncating sum as for earnings, so 30.0 + 19.9 = 49.9 shows as
                        // 49.
                        float rewardRedeemed=0;
                        for (UserRedemptionModel userRedemptionModel: userRedemptionModelList) {
                           rewardRedeemed += userRedemptionModel.getPoints();
                        }
                        redemptionHeaderTV.setText(getContext().getString(R.string.reward_redeemed_text,(int)rewardRedeemed));
                    } else {// If no redemption no need to show Rewards Redemption
                        LearningUtil.hideViews(getLayoutView().findViewById(R.id.redemptionsLayout));
                    }


                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Drops the list and total views after the base cleanup.
     */
    @Override
    public void clearComponents()
    {
        super.clearComponents();
        productCatalogRV = null;
        userRewardsRV = null;
        totalRewardsTV = null;
        redemptionRV = null;
    }

    //API Invocations

    //Fetches data from User Rewards from Rewards API
    private void fetchUserRewards(){
        // Broadcasts the mask, then requests aggregated rewards with an AGGR_USER_REWARDS
        // callback.
        LearningUtil.broadCastMaskAction(getContext());
        BaseCallback callback =
                CallbackFactory.getCallback(getContext(), CallbackAction.AGGR_USER_REWARDS);
        new RewardsNProductCatalogClient(getContext()).getUserAggrRewards(callback);
    }
    //Fetches data from Product Catalog API
    private void fetchProductCatalog(){
        // Sent without a mask. The reply, tagged PRODUCT_CATALOG, fills productCatalogRV.
        BaseCallback callback =
                CallbackFactory.getCallback(getContext(), CallbackAction.PRODUCT_CATALOG);
        new RewardsNProductCatalogClient(getContext()).getProductCatalog(callback);
    }
    //Fetches data from User Redemptions API
    private void fetchUserRedemptions(){
        // Also sent without a mask. Its USER_REDEMPTIONS reply either fills the redemptions row or
        // hides it.
        BaseCallback callback =
                CallbackFactory.getCallback(getContext(), CallbackAction.USER_REDEMPTIONS);
        new RewardsNProductCatalogClient(getContext()).getUserRedemptions(callback);
    }
}
