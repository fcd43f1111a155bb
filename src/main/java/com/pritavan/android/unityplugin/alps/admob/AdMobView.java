/*
 * A banner container view that can be declared in a layout: its constructors read an ad unit id
 * and a size name from custom attributes. Each time the view is attached to a window, it builds a
 * fresh AdView, forwards that banner's events to the Unity object "ALPS" under onAdMobAd-prefixed
 * names, and requests an ad. Detaching removes and destroys that banner, so the ad lives only
 * while the view is attached.
 */
package com.pritavan.android.unityplugin.alps.admob;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pritavan.android.unityplugin.alps.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

public class AdMobView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;

    private AdView adView;

    public AdMobView(Context context) {
        super(context);
        loadAttributes(context, null);
    }

    public AdMobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public AdMobView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    /**
     * Called from every constructor; it initializes the Mobile Ads SDK with the app id from string
     * resources before reading attributes, and a missing adUnitId attribute leaves the field null.
     */
    private void loadAttributes(Context context, AttributeSet attrs) {
        MobileAds.initialize(context, context.getResources().getString(R.string.admob_app_id));

        TypedArray attrsArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AdMobViewAttributes, 0, 0);
        this.adUnitId = attrsArray.getText(R.styleable.AdMobViewAttributes_adUnitId) != null ? attrsArray.getText(R.styleable.AdMobViewAttributes_adUnitId).toString() : null;

        // SMART_BANNER is the default and is kept when the size attribute is absent or names no
        // AdSize constant.
        this.adSize = AdSize.SMART_BANNER;
        String adSizeName = attrsArray.getText(R.styleable.AdMobViewAttributes_adSize) != null ? attrsArray.getText(R.styleable.AdMobViewAttributes_adSize).toString() : null;
        // Resolve the size name against the AdSize constants by reflection
        Field[] adSizeFields = AdSize.class.getDeclaredFields();
        for (Field field : adSizeFields) {
            // Only fields of type AdSize are candidates; a name such as BANNER matches the field
            // of that name, whose value is read with a null receiver, which works only for static
            // fields.
            if (field.getType() == AdSize.class) {
                if (adSizeName != null && adSizeName.equals(field.getName())) {
                    try {
                        this.adSize = (AdSize)field.get(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Hands the TypedArray back for reuse; the attribute values have already been copied into
        // fields.
        attrsArray.recycle();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Clears any banner left from an earlier attach, so attaching again never stacks two
        // AdViews.
        removeAllViews();

        adView = new AdView(getContext());
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobAdClosed", adUnitId);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobAdFailedToLoad", adUnitId + ":" + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobAdLeftApplication", adUnitId);
            }

            @Override
            public void onAdLoaded() {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobAdLoaded", adUnitId);
            }

            @Override
            public void onAdOpened() {
                UnityPlayer.UnitySendMessage("ALPS", "onAdMobAdOpened", adUnitId);
            }
        });

        addView(adView);

        AdRequest request =
                new AdRequest.Builder().build();

        adView.loadAd(request);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        removeAllViews();

        if (adView != null) {
            adView.destroy();
        }
    }
}
