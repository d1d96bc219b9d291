/*
 * Shows product catalog entries with name, description, image and points cost, plus a redeem
 * button that is enabled only when the user's balance covers the cost. The balance comes from the
 * hosting HomePageActivity, so the adapter's context must be that activity or the cast in render
 * throws ClassCastException. Confirming the dialog broadcasts a mask action, builds a RedeemModel
 * holding the product id, and hands it to RewardsNProductCatalogClient together with a
 * REDEEM_PRODUCT callback that carries the product's points in a Bundle.
 */
package com.calsara.learning.adapter.rewards;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calsara.learning.R;
import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.callbacks.RewardsNProductCatalogCallback;
import com.calsara.learning.client.RewardsNProductCatalogClient;
import com.calsara.learning.model.rewards.ProductCatalogModel;
import com.calsara.learning.model.rewards.RedeemModel;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class ProductCatalogRecyclerReviewAdapter extends RecyclerView.Adapter<ProductCatalogRecyclerReviewAdapter.ViewHolder> {

    private List<ProductCatalogModel> productCatalogModelList;
    private LayoutInflater mInflater;
    private Context context;


    public ProductCatalogRecyclerReviewAdapter(Context context, List<ProductCatalogModel> productCatalogModelList) {
        this.context = context;
        // One inflater is built from the adapter's context and reused for every row.
        this.mInflater = LayoutInflater.from(this.context);
        this.productCatalogModelList = productCatalogModelList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fragment_productdetail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductCatalogModel productCatalogModel = productCatalogModelList.get(position);
        // The holder renders with the adapter's context, which render also uses for the balance
        // lookup and the dialogs.
        holder.render(context, productCatalogModel);
    }

    @Override
    public int getItemCount() {
        return productCatalogModelList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView productNameTV;
        private TextView productDescTV;
        private ImageView productImage;
        private TextView myPalCashTV;
        private Button redeemBtn;
        private TextView balanceTV;

        ViewHolder(View view) {
            super(view);
            productNameTV = view.findViewById(R.id.productName);
            productDescTV = view.findViewById(R.id.productDesc);
            productImage = view.findViewById(R.id.productImgId);
            myPalCashTV = view.findViewById(R.id.myPalCashPoints);
            redeemBtn = view.findViewById(R.id.redeemBtn);
            balanceTV = view.findViewById(R.id.balance);

        }

        void render(Context context, ProductCatalogModel productCatalogModel) {
            productNameTV.setText(productCatalogModel.getName());
            productDescTV.setText(productCatalogModel.getDescription());


            Glide.with(context)
                    .load(LearningUtil.getImageUrl(productCatalogModel.getImgUrl()))
                    .into(productImage);

            // The float cost is truncated for both display and comparison, e.g. 99.9 becomes 99.
            int points = (int) productCatalogModel.getPoints();
            myPalCashTV.setText(context.getString(R.string.product_myPalCash_points, points));

            // The balance is read on each bind, so rows reflect a changed balance only when they
            // are rebound.
            int myPalCashPoints = ((HomePageActivity) context).getMyPalCashPoints();

            // A cost of 500 against a balance of 320 shows a shortfall of 180 and dims and
            // disables the button; an equal balance enables it.
            if (myPalCashPoints < points) {
                balanceTV.setText(context.getString(R.string.balance_myPalCash_text, points - myPalCashPoints));
                balanceTV.setVisibility(View.VISIBLE);
                redeemBtn.setAlpha(.5f);
                // A listener left from an earlier bind stays attached, but a disabled button does
                // not deliver clicks.
                redeemBtn.setEnabled(false);
            } else {
                balanceTV.setVisibility(View.GONE);
                redeemBtn.setAlpha(1f);
                redeemBtn.setEnabled(true);

                // A new listener is set on every enabled bind so it captures the product currently
                // shown in this row.
                redeemBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LearningUtil.showMessageDialog(context, context.getString(R.string.redemption_confimation_text),
                                R.string.btnYes, R.string.btnNo,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The mask broadcast is sent before the redeem request
                                        // starts.
                                        LearningUtil.broadCastMaskAction(context);

                                        RedeemModel redeemModel = new RedeemModel();
                                        redeemModel.setProductCatalogId(productCatalogModel.getId());

                                        Bundle bundle = new Bundle();
                                        // The callback receives the untruncated float cost under
                                        // the key "points".
                                        bundle.putFloat("points", productCatalogModel.getPoints());

                                        // The cast assumes the factory returns a
                                        // RewardsNProductCatalogCallback for REDEEM_PRODUCT.
                                        RewardsNProductCatalogCallback redeemCallback = (RewardsNProductCatalogCallback) CallbackFactory.getCallback(context, CallbackAction.REDEEM_PRODUCT);
                                        redeemCallback.setExtraParams(bundle);
                                        new RewardsNProductCatalogClient(context).redeemRewards(redeemModel, redeemCallback);

                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choosing No only closes the dialog; no request is sent.
                                        dialog.cancel();
                                    }
                                });

                    }
                });
            }
        }
    }
}
