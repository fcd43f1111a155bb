// Stand-in for Play Billing Library 1.x's client. No store is reached: every SKU asked for exists,
// the buyer pays for nothing (a purchase ends as USER_CANCELED) unless a test's own call to
// markPaidForTest has said that the buyer pays for that SKU; what was bought is owned until consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static final Set<String> paidSkus = ConcurrentHashMap.newKeySet();
    private static final Map<String, Purchase> owned = new ConcurrentHashMap<>();

    private final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the buyer will pay for this SKU. */
    public static void markPaidForTest(String sku) {
        paidSkus.add(sku);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!connected) {
            responseListener.onSkuDetailsResponse(BillingResponse.SERVICE_UNAVAILABLE, null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus)
            details.add(new SkuDetails(sku));
        responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned.values()));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        responseListener.onPurchaseHistoryResponse(connected ? BillingResponse.OK : BillingResponse.SERVICE_UNAVAILABLE,
                connected ? new ArrayList<>(owned.values()) : null);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        if (!connected)
            return BillingResponse.SERVICE_UNAVAILABLE;
        if (owned.containsKey(sku))
            return BillingResponse.ITEM_ALREADY_OWNED;
        if (!paidSkus.contains(sku))
            return BillingResponse.USER_CANCELED;

        Purchase purchase = new Purchase(sku, System.currentTimeMillis(), UUID.randomUUID().toString());
        owned.put(sku, purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        listener.onPurchasesUpdated(BillingResponse.OK, purchases);
        return BillingResponse.OK;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener responseListener) {
        for (Purchase purchase : owned.values()) {
            if (purchase.getPurchaseToken().equals(purchaseToken) && owned.remove(purchase.getSku(), purchase)) {
                responseListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                return;
            }
        }
        responseListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
