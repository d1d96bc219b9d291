/*
 * Handles rewards and product catalog responses for the action set at construction, clearing the
 * UI mask before any branch runs. The user's total rewards are rebroadcast under the
 * TOTAL_REWARDS_OF_USER name only when the call succeeded. Five listing actions share the base
 * default handling, keyed by their action name. A redemption opens the redemption screen in both
 * outcomes. That screen carries either the new request id or the error flag with the server's
 * message.
 */
package com.calsara.learning.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.reflect.TypeToken;
import com.calsara.learning.R;
import com.calsara.learning.enums.Tag;
import com.calsara.learning.fragments.rewards.RewardRedemptionFragment;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardsNProductCatalogCallback extends BaseCallback {

    public RewardsNProductCatalogCallback(Context context) {
        super(context);
    }

    public RewardsNProductCatalogCallback(Context context, CallbackAction action){
        super(context, action);
    }
    @Override
    public void processResponse(Context context, Bundle responseBundle) {
        LearningUtil.broadCastUnMaskAction(context);
        switch (getAction()){
            case TOTAL_REWARDS_OF_USER:
                handleTotalRewards(context,responseBundle);
                break;

            case REWARDS_FOR_TEST:
            case AGGR_USER_REWARDS:
            case PRODUCT_CATALOG:
            case FETCH_PRODUCT:
            case USER_REDEMPTIONS:
                defaultResponseHandle(context,responseBundle,getAction().name());
                break;
            case REDEEM_PRODUCT:
                handleRedemption(context,responseBundle);
                break;

        }
    }

    protected void handleTotalRewards(Context context,Bundle bundle) {
        LearningUtil.broadCastUnMaskAction(context);
        // A failed total-rewards call produces no broadcast at all.
        if(!bundle.getBoolean("hasError")) {
            broadCast(bundle.getString("data"),CallbackAction.TOTAL_REWARDS_OF_USER.name());
        }
    }

    private void handleRedemption(Context context, Bundle bundle){
        LearningUtil.broadCastUnMaskAction(context);
        RewardRedemptionFragment redemptionFragment = new RewardRedemptionFragment();
        // Extra params held by the base callback are passed through unchanged to the redemption
        // screen.
        redemptionFragment.setExtraParams(getExtraParams());
        if (bundle.getBoolean("hasError")) {
            redemptionFragment.setHasError(true);
            try {
                JSONObject jsonObject = new JSONObject(bundle.getString("data"));
                // The error text is set only when the JSON has that exact key. A body that is not
                // valid JSON leaves the error unset with hasError still true, because the
                // JSONException is swallowed.
                if (jsonObject.has("mesage")){
                    redemptionFragment.setError(jsonObject.getString("mesage"));
                }
            } catch (JSONException e) {}

        } else {
            Type stringObjectMapType = new TypeToken<Map<String, Object>>(){}.getType();
            Map<String, Object> redemptionReqResp = JsonUtils.fromJson(bundle.getString("data"), stringObjectMapType);
            // The requestId value is cast to String, so a numeric id in the JSON, which Gson maps
            // to Double, would throw ClassCastException.
            redemptionFragment.setRedemptionRequestId((String)redemptionReqResp.get("requestId"));

        }
        // Both outcomes end with the same fragment replacing the main content under the
        // RedeemProduct tag.
        LearningUtil.replaceFragment((FragmentActivity)context, R.id.main_content, redemptionFragment, Tag.RedeemProduct);
    }

}
