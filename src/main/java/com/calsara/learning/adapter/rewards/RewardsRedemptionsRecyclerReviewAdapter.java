/*
 * Lists the user's past redemptions, each with the redeemed product's name, image and the points
 * spent. The adapter stores the caller's list, and the inner ViewHolder renders one
 * UserRedemptionModel using the outer adapter's context for string formatting and image loading.
 */
package com.calsara.learning.adapter.rewards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calsara.learning.R;
import com.calsara.learning.model.rewards.ProductCatalogModel;
import com.calsara.learning.model.rewards.UserRedemptionModel;
import com.calsara.learning.util.LearningUtil;

import java.util.List;

public class RewardsRedemptionsRecyclerReviewAdapter extends RecyclerView.Adapter<RewardsRedemptionsRecyclerReviewAdapter.ViewHolder> {

    /**
     * The null default is always overwritten by the constructor; getItemCount then needs the list
     * passed in to be non-null.
     */
    private List<UserRedemptionModel> redemptionModels = null;
    private LayoutInflater mInflater;
    private Context context;

    public RewardsRedemptionsRecyclerReviewAdapter(Context context, List<UserRedemptionModel> redemptionModels) {
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);
        this.redemptionModels = redemptionModels;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fragment_redemption_item, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.render(redemptionModels.get(position));
    }

    @Override
    public int getItemCount() {
        return this.redemptionModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView redemptedProductName;
        private ImageView redemptedProductImg;
        private TextView redemptedPoints;

        ViewHolder(View view) {
            super(view);
            redemptedProductName = view.findViewById(R.id.redemptedProductName);
            redemptedProductImg = view.findViewById(R.id.redemptedProductImg);
            redemptedPoints = view.findViewById(R.id.redemptedPoints);
        }


        void render(UserRedemptionModel userRedemptionModel) {
            // Each redemption must carry its product catalog entry, or the next line throws a
            // NullPointerException.
            ProductCatalogModel productCatalog = userRedemptionModel.getProductCatalog();
            redemptedProductName.setText(productCatalog.getName());
            // Points are truncated to an int and formatted with the same string resource the
            // catalog adapter uses for product cost.
            redemptedPoints.setText(context.getString(R.string.product_myPalCash_points, (int) userRedemptionModel.getPoints()));
            // Glide loads the image from the URL built by LearningUtil.getImageUrl, the same call
            // the catalog adapter applies to product images.
            Glide.with(context)
                    .load(LearningUtil.getImageUrl(productCatalog.getImgUrl()))
                    .into(redemptedProductImg);
        }
    }

}
