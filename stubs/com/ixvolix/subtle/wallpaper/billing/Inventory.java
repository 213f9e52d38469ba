package com.ixvolix.subtle.wallpaper.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the billing client's inventory: the details and the owned purchases of the SKUs
 * that a query asked for.
 */
public class Inventory {
    /**
     * Lacks the real class's hasPurchase, hasDetails and erasePurchase.
     */
    final Map<String, SkuDetails> skuDetails = new HashMap<>();
    final Map<String, Purchase> purchases = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
