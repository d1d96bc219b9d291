package com.calsara.learning.model.rewards;

/**
 * A product the user redeemed, and the points it cost.
 */
public class UserRedemptionModel {
    private float points;

    private ProductCatalogModel productCatalog;

    public float getPoints() {
        return points;
    }

    public ProductCatalogModel getProductCatalog() {
        return productCatalog;
    }
}
