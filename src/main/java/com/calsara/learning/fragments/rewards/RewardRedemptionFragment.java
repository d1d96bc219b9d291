/*
 * Shows the outcome of a reward redemption from values set on the fragment before its view is
 * built. On success it subtracts the redeemed points, read from the extra params, from the host
 * activity's balance once, and shows the request id. On error it shows the given message or a
 * default one and hides the request id line.
 */
package com.calsara.learning.fragments.rewards;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calsara.learning.R;
import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.fragments.BaseFragment;

public class RewardRedemptionFragment extends BaseFragment {
    private TextView redemptionRespTV;
    private TextView requestIdTV;
    private TextView knowMoreTV;

    /**
     * Filled into the success string, which is then parsed as HTML, so markup in that string
     * resource is rendered.
     */
    private String redemptionRequestId;
    private boolean hasError;
    private String error;
    /**
     * Guards the deduction so that rebuilding the view on the same instance does not subtract the
     * points a second time.
     */
    private boolean pointsDeducted;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createLayoutView(R.layout.fragment_rewardredemption, inflater, container);
    }

    @Override
    public void setTitle() {

    }

    @Override
    public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View layoutView) {
        redemptionRespTV = layoutView.findViewById(R.id.redemptionResponse);
        requestIdTV = layoutView.findViewById(R.id.requestId);
        knowMoreTV = layoutView.findViewById(R.id.knowMore);

        // hasError defaults to false, so without a setHasError call the success path runs and
        // reads "points" from the extra params.
        if (!hasError){
            //points of the redeemed product
            float catProductRedeemPoints = getExtraParams().getFloat("points");
            //Deduct the redeemed points,myPalCash will reflect.
            if (!pointsDeducted) {
                ((HomePageActivity) getContext()).substractMyPalCashPoints((int) catProductRedeemPoints);
                // The float is truncated before subtracting, so 150.7 points deducts 150. The flag
                // is then set to block repeats.
                pointsDeducted = true;
            }

            redemptionRespTV.setText(getString(R.string.redeem_success_text));
            String requestIdText = getString(R.string.redeem_requesId_text, redemptionRequestId);
            requestIdTV.setText(Html.fromHtml(requestIdText));
        }else {
            String respMessage =null;
            //If there is an error in response,show it , else show defualt one
            if (TextUtils.isEmpty(error)) {
                // Chosen when the error text is null or empty.
                respMessage = getString(R.string.redeem_failure_text);
            } else {
                respMessage = error;
            }
            redemptionRespTV.setText(respMessage);
            requestIdTV.setVisibility(View.GONE);
        }
        knowMoreTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void setRedemptionRequestId(String redemptionRequestId) {
        this.redemptionRequestId = redemptionRequestId;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public void renderUI(String json,String callbackAction) {

    }


}
