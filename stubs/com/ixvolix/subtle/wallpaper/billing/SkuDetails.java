package com.ixvolix.subtle.wallpaper.billing;

/**
 * Stand-in for the billing client's product details: the SKU, its price and its description.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String description;

    /**
     * The real class parses these from the store's JSON instead.
     */
    public SkuDetails(String sku, String price, String description) {
        this.sku = sku;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
