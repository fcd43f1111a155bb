package com.pritavan.android.unityplugin.alps;

import static com.pritavan.android.unityplugin.alps.TestSupport.idle;
import static com.pritavan.android.unityplugin.alps.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pritavan.android.unityplugin.alps.admob.AdMobView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest {
    @Before
    public void start() {
        TestSupport.startService();
        AlpsUnityInterface.adMobInitialize();
    }

    @Test
    public void interstitialLoadsShowsAndLoadsAgain() {
        AlpsUnityInterface.adMobShowInterstitial();
        AlpsUnityInterface.adMobLoadInterstitialAd("inter");
        AlpsUnityInterface.adMobShowInterstitial();
        idle();
        assertEquals(Arrays.asList("onAdMobNotReady: null", "onAdMobLoaded: inter", "onAdMobOpened: inter",
                "onAdMobClosed: inter", "onAdMobLoaded: inter"), unityMessages());
    }

    @Test
    public void rewardedVideoPlaysThroughAndRewardsTheLastLoadedAd() {
        AlpsUnityInterface.adMobShowRewardedVideo();
        AlpsUnityInterface.adMobLoadRewardedVideoAd("first");
        AlpsUnityInterface.adMobLoadRewardedVideoAd("video");
        AlpsUnityInterface.adMobShowRewardedVideo();
        idle();
        assertEquals(Arrays.asList("onAdMobNotReady: null", "onAdMobLoaded: first", "onAdMobLoaded: video",
                "onAdMobOpened: video", "onAdMobVideoStart: video", "onAdMobVideoComplete: video",
                "onAdMobVideoRewarded: video:reward:1", "onAdMobClosed: video", "onAdMobLoaded: video"), unityMessages());
    }

    private static AdView attachBanner(ViewGroup parent, String adSize) {
        AdMobView view = new AdMobView(parent.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adUnitId, "banner").addAttribute(R.attr.adSize, adSize).build());
        parent.addView(view);
        return (AdView) view.getChildAt(0);
    }

    @Test
    public void bannerTakesTheNamedSizeLoadsWhenAttachedAndGoesWhenDetached() {
        ViewGroup content = Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);
        assertSame(AdSize.LARGE_BANNER, attachBanner(content, "LARGE_BANNER").getAdSize());
        assertSame(AdSize.SMART_BANNER, attachBanner(content, "HUGE").getAdSize());
        assertEquals(Arrays.asList("onAdMobAdLoaded: banner", "onAdMobAdLoaded: banner"), unityMessages());

        AdMobView view = (AdMobView) content.getChildAt(0);
        content.removeView(view);
        assertEquals(0, view.getChildCount());
    }
}
