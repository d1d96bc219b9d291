/*
 * Read-only catalog entry: id, name, description, image URL and its price in points.
 */
package com.calsara.learning.model.rewards;

/**
 * A product that reward points can be redeemed for.
 */
public class ProductCatalogModel {
    private String id;

    private String name;

    private String description;

    private String imgUrl;

    /**
     * A float, so a price can be fractional, for example 12.5 points.
     */
    private float points;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public float getPoints() {
        return points;
    }
}
