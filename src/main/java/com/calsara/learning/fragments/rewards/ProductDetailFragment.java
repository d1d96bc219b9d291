/*
 * Shows one rewards catalog product and lets the user redeem it when their points cover its cost.
 * The product id comes from setId or from saved state, and it drives a fetch that starts in
 * onCreateView. The FETCH_PRODUCT reply reaches renderUI through the registered receiver, which
 * fills the views and compares the cost with the host activity's balance. renderUI then either
 * disables the redeem button or wires it to send a REDEEM_PRODUCT request, reading the catalog id
 * from the kept parsed product.
 */
package com.calsara.learning.fragments.rewards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.calsara.learning.util.Config;
import com.calsara.learning.R;
import com.calsara.learning.activities.HomePageActivity;
import com.calsara.learning.callbacks.BaseCallback;
import com.calsara.learning.callbacks.CallbackAction;
import com.calsara.learning.callbacks.CallbackFactory;
import com.calsara.learning.client.RewardsNProductCatalogClient;
import com.calsara.learning.fragments.BaseFragment;
import com.calsara.learning.model.rewards.ProductCatalogModel;
import com.calsara.learning.model.rewards.RedeemModel;
import com.calsara.learning.recievers.RewardsNProductCatalogReceiver;
import com.calsara.learning.util.JsonUtils;
import com.calsara.learning.util.LearningUtil;

public class ProductDetailFragment extends BaseFragment{

	private TextView productNameTV;
	private TextView productDescTV;
	private TextView myPalCashTV;
	private ImageView productImage;
	
	/**
	 * Not read from fragment arguments. If neither setId nor saved state supplied a value,
	 * getIndividualProduct receives null.
	 */
	private String  id; // set from outside through setId
	private static final String STATE_PRODUCT_ID = "productDetail.id";
	private ProductCatalogModel productCatalogModel;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	    //register listener
        registerReceiver(new RewardsNProductCatalogReceiver(this,getContext()),
                CallbackAction.FETCH_PRODUCT.name(),
                CallbackAction.REDEEM_PRODUCT.name());
        // A value from setId wins, and the saved value only fills the gap after recreation.
        if (id == null && savedInstanceState != null) {
            id = savedInstanceState.getString(STATE_PRODUCT_ID);
        }
        fetchProduct();
		return createLayoutView(R.layout.fragment_productdetail,inflater,container);
	}

    @Override
	public void setTitle() {

	}

    /**
     * Declared mid-class but handled like the other views: looked up in initializeUIComponents and
     * nulled in clearComponents.
     */
    private TextView balanceTV;
    private Button redeemBtn;


	@Override
	public void initializeUIComponents(LayoutInflater inflater, ViewGroup container, View layoutView) {
		productNameTV = layoutView.findViewById(R.id.productName);
		productDescTV = layoutView.findViewById(R.id.productDesc);
		productImage = layoutView.findViewById(R.id.productImgId);
		myPalCashTV = layoutView.findViewById(R.id.myPalCashPoints);
		redeemBtn = layoutView.findViewById(R.id.redeemBtn);
		balanceTV = layoutView.findViewById(R.id.balance);
	}

	@Override
	public void renderUI(String json,String callbackAction) {
		// With an empty reply the fields stay unfilled and redeem is disabled.
		if(!LearningUtil.isEmpty(json)) {
			this.productCatalogModel = JsonUtils.fromJson(json, ProductCatalogModel.class);
			productNameTV.setText(productCatalogModel.getName());
			productDescTV.setText(productCatalogModel.getDescription());
			Glide.with(getContext()).load(getImageUrl(productCatalogModel.getImgUrl())).into(productImage);

			// Points are truncated to a whole number before display and comparison, so 99.9
			// becomes 99.
			int catPoints = (int) productCatalogModel.getPoints();
			myPalCashTV.setText(getContext().getString(R.string.product_myPalCash_points, catPoints));

			//check if there is enough balance to redeem, If not, displays a message
            int  myBal = ((HomePageActivity) getContext()).getMyPalCashPoints();
			// The balance comes from the host, which must be a HomePageActivity or the cast fails.
			// With a cost of 500 and a balance of 320, the shortfall text shows 180 and the button
			// is dimmed and disabled.
			if(myBal < catPoints){
				balanceTV.setText(getContext().getString(R.string.balance_myPalCash_text, (catPoints - myBal)));
				balanceTV.setVisibility(View.VISIBLE);
				//Adding transparency to disable redeem button
                redeemBtn.setAlpha(0.5f);
                redeemBtn.setEnabled(false);
            } else {  // If balance points  are enough to redeem,
                // The click listener exists only on this branch. The request carries just the
                // catalog id, and its reply, tagged REDEEM_PRODUCT, goes to the receiver
                // registered in onCreateView.
                redeemBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RedeemModel redeemModel = new RedeemModel();
                        redeemModel.setProductCatalogId(ProductDetailFragment.this.productCatalogModel.getId());
                        BaseCallback callback = CallbackFactory.getCallback(getContext(), CallbackAction.REDEEM_PRODUCT);
                        new RewardsNProductCatalogClient(getContext()).redeemRewards(redeemModel, callback);
                    }
                });
            }
		}else{
		    redeemBtn.setEnabled(false);
		}
	}

    /**
     * Needs to run before onCreateView, where the fetch starts with this id.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PRODUCT_ID, id);
    }

    /**
     * Broadcasts the mask first, then asks for the single product with a FETCH_PRODUCT callback.
     */
    private void fetchProduct(){
        //For showing mask while fetching products
        LearningUtil.broadCastMaskAction(getContext());
        BaseCallback callback =
                CallbackFactory.getCallback(getContext(), CallbackAction.FETCH_PRODUCT);
        new RewardsNProductCatalogClient(getContext()).getIndividualProduct(id,callback);
    }

    /**
     * Plain concatenation with no separator added, so base B and image path x.png give Bx.png.
     */
    private  String getImageUrl(String imgUrl){
        String baseUrl=Config.getProperty("learning.rewards.images.url");
        return baseUrl+imgUrl;
    }

	@Override
	public void clearComponents()
	{
		// Drops view and model references after the base cleanup. The id is left set, so
		// onSaveInstanceState can still store it.
		super.clearComponents();
		balanceTV = null;
		redeemBtn = null;

		productCatalogModel = null;
		productDescTV = null;
		productNameTV = null;
		productImage = null;
	}
}
