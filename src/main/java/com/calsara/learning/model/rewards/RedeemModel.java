/*
 * Mutable holder for one product catalog id string; it stays null until the setter is called.
 */
package com.calsara.learning.model.rewards;

public class RedeemModel {

    private String productCatalogId;

    public String getProductCatalogId() {
        return productCatalogId;
    }

    public void setProductCatalogId(String productCatalogId) {
        this.productCatalogId = productCatalogId;
    }
}
