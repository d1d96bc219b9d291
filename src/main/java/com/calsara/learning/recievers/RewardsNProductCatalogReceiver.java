/*
 * Dispatches reward and product catalogue broadcasts by their CallbackAction. Catalogue, redeem,
 * redemption-list, aggregate-reward and single-product responses go to the fragment's renderUI
 * with the action name. The user's total reward points are instead parsed from JSON and shown on
 * the HomePageActivity held as the receiver's context.
 */
package com.calsara.learning.recievers;

import android.content.Context;
import android.content.Intent;

import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.util.JsonUtils;

import java.util.Map;

public class RewardsNProductCatalogReceiver extends BaseBroadCastReceiver {

    public RewardsNProductCatalogReceiver(BaseFragment fragment, Context context) {
        super(fragment, context);
    }

    public RewardsNProductCatalogReceiver(Context context) {
        super(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Actions not listed in the switch fall through and do nothing; an action that is not a
        // CallbackAction makes valueOf throw.
        CallbackAction action = CallbackAction.valueOf(intent.getAction());
        switch (action) {
            case PRODUCT_CATALOG:
            case REDEEM_PRODUCT:
            case USER_REDEMPTIONS:
            case AGGR_USER_REWARDS:
            case FETCH_PRODUCT:
                getFromFragment().renderUI(intent.getStringExtra("data"), intent.getAction());
                break;
            case TOTAL_REWARDS_OF_USER:
                setUserRewardPoints(this.context, intent);
                break;
        }
    }

    private void setUserRewardPoints(Context context, Intent intent) {
        String points = intent.getStringExtra("data");
        Map map = JsonUtils.fromJson(points, Map.class);

        // The cast requires the parser to return the "points" number as a Double. intValue
        // truncates it, so 99.7 shows as 99, and a missing "points" key makes the unboxing call
        // throw NullPointerException.
        Double dPoints = (Double) map.get("points");
        ((HomePageActivity) context).setMyPalCashPointsTV(dPoints.intValue());
    }
}
