/*
 * Follows the same load and show pattern as the interstitial wrapper, but for the process-wide
 * rewarded video instance from MobileAds: load stores the unit id, registers a listener that
 * forwards every event to the Unity object "ALPS", and requests an ad for that unit. The unit id
 * is passed with every loadAd call rather than set on the ad object, so the static field must hold
 * it before any reload. Closing a video triggers the next load, and so does a show call when
 * nothing is ready.
 */
package com.pritavan.android.unityplugin.alps.admob;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

public class AdMobRewardedVideo {

    private static String adUnitId;
    private static RewardedVideoAd rewardedVideoAd;

    public static void load(Context context, final String adUnitId) {

        AdMobRewardedVideo.adUnitId = adUnitId;

        // Destroys the instance from any earlier load before the shared one is fetched again and
        // given a new listener.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(context);
        }

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // The reward message packs three fields separated by colons: unit id, then reward
                // type, then amount, as in "unitId:type:amount".
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobVideoRewarded", adUnitId
                                + ":" + rewardItem.getType() + ":" + rewardItem.getAmount());
            }

            @Override
            public void onRewardedVideoAdClosed() {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobClosed", adUnitId);
                AdRequest request = new AdRequest.Builder().build();
                rewardedVideoAd.loadAd(adUnitId, request);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobFailedToLoad", adUnitId + ":" + errorCode);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobLeftApplication", adUnitId);
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobLoaded", adUnitId);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobOpened", adUnitId);
            }

            @Override
            public void onRewardedVideoCompleted() {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobVideoComplete", adUnitId);
            }

            @Override
            public void onRewardedVideoStarted() {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobVideoStart", adUnitId);
            }
        });

        AdRequest request = new AdRequest.Builder().build();
        rewardedVideoAd.loadAd(adUnitId, request);
    }

    public static void show() {
        if (rewardedVideoAd == null) {
            UnityPlayer.UnitySendMessage("ALPS", "onAdMobNotReady", adUnitId);
            return;
        }
        // A not-ready show reloads using the stored unit id, so load must have run before any
        // show.
        if (!rewardedVideoAd.isLoaded()) {
            UnityPlayer.UnitySendMessage("ALPS", "onAdMobNotReady", adUnitId);

            AdRequest request = new AdRequest.Builder().build();
            rewardedVideoAd.loadAd(adUnitId, request);
            return;
        }
        rewardedVideoAd.show();
    }
}
