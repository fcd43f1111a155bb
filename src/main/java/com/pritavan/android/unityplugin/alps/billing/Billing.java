/*
 * Bridges Google Play in-app billing to Unity through static state: connect builds the client and,
 * once setup succeeds, queries the given SKUs, caches their details in a map keyed by SKU, merges
 * already-owned purchases into that cache, marks the bridge connected and sends onIAPConnected.
 * The purchase, consume and getSkuData methods read that cache, so they depend on connect having
 * finished; before then, purchase and consume report a failure and getSkuData returns null.
 * Purchase results arrive through the listener set at build time, which records the token and time
 * that a later consume uses. The disconnect method ends the connection and empties the cache.
 */
package com.pritavan.android.unityplugin.alps.billing;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Billing {

    /**
     * Set only at the end of the connect chain, after the SKU cache is filled, and cleared by
     * disconnect.
     */
    private static boolean connected;
    private static BillingClient billingClient;
    /**
     * Cache of SKU details plus the latest purchase token and time for each SKU; only SKUs
     * returned by the details query get an entry.
     */
    private static Map<String, ItemData> itemDataBySku = new HashMap<>();

    public static void connect(Context context, final String[] skus) {

        billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                System.out.println("iap onPurchasesUpdated " + responseCode + " , " + purchases);
                if (purchases == null) {
                    return;
                }
                // Each purchase in the update is looked up in the cache, and a success code stores
                // its time and token so that consume can use them.
                for (Purchase purchase : purchases) {
                    ItemData itemData = itemDataBySku.get(purchase.getSku());
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        itemData.purchaseTime = purchase.getPurchaseTime();
                        itemData.purchaseToken = purchase.getPurchaseToken();
                    }
                    // ITEM_ALREADY_OWNED is reported as a success too, sending getSkuData's string
                    // followed by a colon and the response code.
                    if (responseCode == BillingClient.BillingResponse.OK || responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                        UnityPlayer.UnitySendMessage("ALPS", "onIAPPurchaseSuccess", getSkuData(itemData.skuDetails.getSku()) + ":" + responseCode);
                    }
                    else {
                        UnityPlayer.UnitySendMessage("ALPS", "onIAPPurchaseFailure", itemData.skuDetails.getSku() + ":" + responseCode);
                    }
                }
            }
        }).build();

        // Connection setup, the details query and the cache fill each run on AsyncTask's
        // background executor, and the nested callbacks order them: setup first, then details,
        // then owned purchases.
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@BillingClient.BillingResponse int responseCode) {
                        // A non-OK setup code ends the chain silently, so connected stays false
                        // and no onIAPConnected is sent.
                        if (responseCode == BillingClient.BillingResponse.OK) {

                            AsyncTask.execute(new Runnable() {

                                @Override
                                public void run() {
                                    SkuDetailsParams skuParams = SkuDetailsParams.newBuilder()
                                            .setSkusList(Arrays.asList(skus))
                                            .setType(BillingClient.SkuType.INAPP).build();
                                    billingClient.querySkuDetailsAsync(skuParams, new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(int responseCode, final List<SkuDetails> skuDetails) {
                                            // With no SKU details there is nothing to cache, so
                                            // the bridge does not become connected on this
                                            // attempt.
                                            if (skuDetails == null) {
                                                return;
                                            }
                                            AsyncTask.execute(new Runnable() {
                                                public void run() {
                                                    for (SkuDetails item : skuDetails) {
                                                        itemDataBySku.put(item.getSku(), new ItemData(item));
                                                    }

                                                    // Purchases owned before this session are merged in;
                                                    // those for SKUs outside the requested list are
                                                    // ignored.
                                                    List<Purchase> purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                                                    for (Purchase purchase : purchases) {
                                                        ItemData itemData = itemDataBySku.get(purchase.getSku());
                                                        if (itemData != null) {
                                                            itemData.purchaseTime = purchase.getPurchaseTime();
                                                            itemData.purchaseToken = purchase.getPurchaseToken();
                                                        }
                                                    }

                                                    connected = true;

                                                    UnityPlayer.UnitySendMessage("ALPS", "onIAPConnected", "");
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        UnityPlayer.UnitySendMessage("ALPS", "onIAPDisconnected", "");
                    }
                });
            }
        });
    }

    public static void consume(final String sku) {

        // 6 is the billing library's generic error code
        if (!connected) {
            UnityPlayer.UnitySendMessage("ALPS", "onIAPPurchaseFailure", sku + ":6");
            return;
        }

        final ItemData data = itemDataBySku.get(sku);
        if (data == null) {
            throw new IllegalArgumentException("sku not found !");
        }

        // Uses the token stored by the purchase listener, by connect or by refresh; on success the
        // token and time are reset, so getSkuData then shows a null token and a time of zero.
        billingClient.consumeAsync(data.purchaseToken, new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    UnityPlayer.UnitySendMessage("ALPS", "onIAPConsumeSuccess", sku + ":" + responseCode);

                    data.purchaseToken = null;
                    data.purchaseTime = 0;
                }
                else {
                    UnityPlayer.UnitySendMessage("ALPS", "onIAPConsumeFailure", sku + ":" + responseCode);
                }
            }
        });
    }

    /**
     * With no client this does nothing; afterwards, connect must run again before purchases work,
     * because the cache is empty.
     */
    public static void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();

            connected = false;
            billingClient = null;
            itemDataBySku.clear();
        }
    }

    /**
     * Returns one colon-joined string of SKU, title, description, price, purchase time and token,
     * for example "sku:Title:Desc:$0.99:0:null" for an item not yet bought.
     */
    public static String getSkuData(String sku) {

        if (!connected) {
            return null;
        }

        ItemData data = itemDataBySku.get(sku);
        if (data == null) {
            throw new IllegalArgumentException("sku not found !");
        }

        return data.skuDetails.getSku() +
                ":" + data.skuDetails.getTitle() +
                ":" + data.skuDetails.getDescription() +
                ":" + data.skuDetails.getPrice() +
                ":" + data.purchaseTime +
                ":" + data.purchaseToken;
    }

    public static void purchase(Activity activity, String sku) {

        if (activity == null || !connected) {
            UnityPlayer.UnitySendMessage("ALPS", "onIAPPurchaseFailure", sku + ":6");
            return;
        }

        ItemData data = itemDataBySku.get(sku);
        if (data == null) {
            throw new IllegalArgumentException("sku not found !");
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(data.skuDetails)
                .build();

        // launchBillingFlow only reports whether the flow started; a completed purchase is
        // delivered later through the listener set in connect.
        int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
        System.out.println("iap <purchase> " + responseCode);

        if (responseCode != BillingClient.BillingResponse.OK) {
            // An already-owned item counts as a success immediately, matching how the purchase
            // listener handles that code.
            if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                UnityPlayer.UnitySendMessage("ALPS", "onIAPPurchaseSuccess", getSkuData(sku) + ":" + responseCode);
            }
            else {
                UnityPlayer.UnitySendMessage("ALPS", "onIAPPurchaseFailure", sku + ":" + responseCode);
            }
        }
    }

    /**
     * Reads the purchase history and overwrites the cached time and token of known SKUs, and it
     * needs connect to have built the client. Only an OK response with a list sends
     * onIAPRefreshComplete; other outcomes send nothing.
     */
    public static void refresh() {

        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {

                if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {

                    for (Purchase purchase : purchases) {
                        ItemData itemData = itemDataBySku.get(purchase.getSku());
                        if (itemData != null) {
                            itemData.purchaseTime = purchase.getPurchaseTime();
                            itemData.purchaseToken = purchase.getPurchaseToken();
                        }
                    }

                    UnityPlayer.UnitySendMessage("ALPS", "onIAPRefreshComplete", "" + responseCode);
                }
            }
        });
    }

    /**
     * Cache entry for one SKU; the token is null and the time zero until a purchase is recorded,
     * and consume resets them to those values.
     */
    private static class ItemData {
        private SkuDetails skuDetails;
        private String purchaseToken;
        private long purchaseTime;

        ItemData(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
        }
    }
}
