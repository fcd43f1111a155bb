// Stand-in for Play Billing Library 1.x: a SKU as the store lists it; with no store, its title
// and description are its name and it is free.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return sku;
    }

    public String getPrice() {
        return "0.00";
    }
}
