// Stand-in for Play Billing Library 1.x: the answer to a SKU details query.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails);
}
