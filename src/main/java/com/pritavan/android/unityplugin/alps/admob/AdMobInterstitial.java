/*
 * Wraps a single interstitial ad for a Unity game: load builds the ad, attaches a listener that
 * forwards each lifecycle event to the Unity object "ALPS" tagged with the ad unit id, and starts
 * the first request, while show displays it once it has loaded. All state sits in static fields,
 * so one interstitial exists per process and each load call replaces the previous one. After a
 * close, the listener requests the next ad straight away, so repeated show calls need no further
 * load.
 */
package com.pritavan.android.unityplugin.alps.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

public class AdMobInterstitial {

    /**
     * Kept so that show can report which unit was not ready; it stays null until load runs, so a
     * show before any load reports a null id.
     */
    private static String adUnitId;
    private static InterstitialAd interstitialAd;

    public static void load(Context context, final String adUnitId) {

        AdMobInterstitial.adUnitId = adUnitId;

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobClosed", adUnitId);
                AdRequest request = new AdRequest.Builder().build();
                interstitialAd.loadAd(request);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobFailedToLoad", adUnitId + ":" + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobLeftApplication", adUnitId);
            }

            @Override
            public void onAdLoaded() {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobLoaded", adUnitId);
            }

            @Override
            public void onAdOpened() {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobOpened", adUnitId);
            }
        });

        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    public static void show() {
        if (interstitialAd == null) {
            UnityPlayer.UnitySendMessage("ALPS", "onAdMobNotReady", adUnitId);
            return;
        }
        // A pending or failed load reports not-ready and starts a fresh request, so a later show
        // call can succeed.
        if (!interstitialAd.isLoaded()) {
            UnityPlayer.UnitySendMessage("ALPS", "onAdMobNotReady", adUnitId);

            AdRequest request = new AdRequest.Builder().build();
            interstitialAd.loadAd(request);
            return;
        }
        interstitialAd.show();
    }
}
