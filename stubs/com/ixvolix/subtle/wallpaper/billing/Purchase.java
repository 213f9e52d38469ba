package com.ixvolix.subtle.wallpaper.billing;

/**
 * Stand-in for the billing client's purchase: the SKU bought.
 */
public class Purchase {
    /**
     * Has no getSku, unlike the real Purchase.
     */
    final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }
}
