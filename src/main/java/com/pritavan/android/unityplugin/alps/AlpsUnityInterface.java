package com.pritavan.android.unityplugin.alps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.pritavan.android.unityplugin.alps.admob.AdMobInterstitial;
import com.pritavan.android.unityplugin.alps.admob.AdMobRewardedVideo;
import com.pritavan.android.unityplugin.alps.billing.Billing;
import com.google.android.gms.ads.MobileAds;

/**
 * Static bridge called from Unity; fields here are shared with the wallpaper service and the
 * settings activity.
 */
public class AlpsUnityInterface {
    static AlpsWallpaperService wallpaperService;
    static AlpsPreferencesActivity settingsActivity;
    
    /**
     * Assigned in setWallpaperService; every getPref/setPref call needs that to have happened
     * first.
     */
    static SharedPreferences preferences;
    
    private static final Object lock = new Object();
    
    static float scrollPosition;
    /**
     * Set by ready(); until then the settings activity shows a toast and closes.
     */
    static boolean isReady;
    
    /**
     * Filled by setPreferenceKeysActivation; splitting an empty string gives a single empty key,
     * which findPreference does not match.
     */
    static String[] enabledPreferenceKeys = new String[]{};
    static String[] disabledPreferenceKeys = new String[]{};
    
    // 0 = freeform scrolling, 1 = homescreen scrolling
    static int scrollMode = 0;
    
    static float freeformFriction = 0.5f;
    static boolean freeformLoop = true;
    static float freeformOverscroll = 0.5f;
    static boolean freeformInertia = true;
    
    static float homescreenScrollX = 0.5f;
    static float homescreenScrollY = 1f;
    
    static boolean resetButtonEnabled = true;
    
    static String preferenceName = "alps_preferences";
    static String preferenceLayoutName = "alps_preference_activity_layout";
    
    static void setSettingsActivity(AlpsPreferencesActivity settingsActivity) {
        AlpsUnityInterface.settingsActivity = settingsActivity;
    }
    
    static void setWallpaperService(AlpsWallpaperService wallpaperService) {
        AlpsUnityInterface.wallpaperService = wallpaperService;
        
        // Same file name and mode the settings activity uses, so both see the same values.
        preferences = AlpsUnityInterface.wallpaperService.getSharedPreferences("ALPS_PREFS", Context.MODE_PRIVATE);
    }
    
    public static void adMobInitialize() {
        MobileAds.initialize(wallpaperService, wallpaperService.getApplicationContext().getString(R.string.admob_app_id));
    }
    
    public static void adMobLoadInterstitialAd(final String adUnitId) {
        // Posted to the service handler so ad and billing calls run on that handler's thread, not
        // on the calling Unity thread.
        wallpaperService.handler.post(new Runnable() {
            
            @Override
            public void run() {
                AdMobInterstitial.load(wallpaperService.getApplicationContext(), adUnitId);
            }
        });
    }
    
    public static void adMobLoadRewardedVideoAd(final String adUnitId) {
        wallpaperService.handler.post(new Runnable() {
            
            @Override
            public void run() {
                AdMobRewardedVideo.load(wallpaperService.getApplicationContext(), adUnitId);
            }
        });
    }
    
    public static void adMobShowInterstitial() {
        wallpaperService.handler.post(new Runnable() {
            
            @Override
            public void run() {
                AdMobInterstitial.show();
            }
        });
    }
    
    public static void adMobShowRewardedVideo() {
        wallpaperService.handler.post(new Runnable() {
            
            @Override
            public void run() {
                AdMobRewardedVideo.show();
            }
        });
    }
    
    public static void closeSettingsActivity() {
        // Nulled at once so later calls do not reach a finishing activity before its onPause runs.
        if (settingsActivity != null) {
            settingsActivity.finish();
            settingsActivity = null;
        }
    }
    
    /**
     * A missing key is written with the default, so the first read stores it and the change
     * listener reports it to Unity.
     */
    public static boolean getPrefBoolean(String key, boolean defaultValue) {
        if (preferences.contains(key))
            return preferences.getBoolean(key, defaultValue);
        
        // commit() writes synchronously, so this call blocks until the value is saved.
        preferences.edit().putBoolean(key, defaultValue).commit();
        
        return defaultValue;
    }
    
    public static float getPrefFloat(String key, float defaultValue) {
        if (preferences.contains(key))
            return preferences.getFloat(key, defaultValue);
        
        preferences.edit().putFloat(key, defaultValue).commit();
        
        return defaultValue;
    }
    
    public static int getPrefInt(String key, int defaultValue) {
        if (preferences.contains(key))
            return preferences.getInt(key, defaultValue);
        
        preferences.edit().putInt(key, defaultValue).commit();
        
        return defaultValue;
    }
    
    public static String getPrefString(String key, String defaultValue) {
        if (preferences.contains(key))
            return preferences.getString(key, defaultValue);
        
        preferences.edit().putString(key, defaultValue).commit();
        
        return defaultValue;
    }
    
    public static float getScrollPosition() {
        return scrollPosition;
    }
    
    public static void iapConnect(final String skuList) {
        wallpaperService.handler.post(new Runnable() {
            
            @Override
            public void run() {
                // SKUs arrive as one colon-separated string, e.g. "a:b" becomes {"a", "b"}.
                Billing.connect(wallpaperService, skuList.split(":"));
            }
        });
    }
    
    public static void iapConsume(final String sku) {
        wallpaperService.handler.post(new Runnable() {
            
            @Override
            public void run() {
                Billing.consume(sku);
            }
        });
    }
    
    public static void iapDisconnect() {
        wallpaperService.handler.post(new Runnable() {
            
            @Override
            public void run() {
                Billing.disconnect();
            }
        });
    }
    
    public static String iapGetSkuData(String sku) {
        // Not posted to the handler; reads Billing directly on the calling thread.
        return Billing.getSkuData(sku);
    }
    
    public static void iapPurchase(final String sku) {
        // Purchases need an activity, so this throws unless the settings screen is in the
        // foreground.
        if (settingsActivity == null)
            throw new RuntimeException("Purchase can be triggered only while inside PreferenceActivity.");
        
        wallpaperService.handler.post(new Runnable() {
            
            @Override
            public void run() {
                // settingsActivity is read when the runnable runs, so it may be null if the screen
                // paused in between.
                Billing.purchase(settingsActivity, sku);
            }
        });
    }
    
    public static void iapRefresh() {
        wallpaperService.handler.post(new Runnable() {
            
            @Override
            public void run() {
                Billing.refresh();
            }
        });
    }
    
    public static boolean isPreview() {
        return AlpsWallpaperService.preview;
    }
    
    public static void launchSettingsActivity() {
        Intent intent = new Intent(wallpaperService, AlpsPreferencesActivity.class);
        
        // Required because a Service context has no task to start an activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        wallpaperService.startActivity(intent);
    }
    
    public static void ready() {
        isReady = true;
    }
    
    public static boolean sendIntent(String action, String uriString) {
        final Intent intent = new Intent(action, Uri.parse(uriString));
        
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // Returns false without posting when no activity handles the intent; true only means the
        // start was queued.
        if (intent.resolveActivity(wallpaperService.getPackageManager()) != null) {
            wallpaperService.handler.post(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        wallpaperService.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            
            return true;
        } else
            return false;
    }
    
    public static void setPrefBoolean(String key, boolean value) {
        // Every setter uses commit(), so each call writes to disk before returning.
        preferences.edit().putBoolean(key, value).commit();
    }
    
    public static void setPrefFloat(String key, float value) {
        preferences.edit().putFloat(key, value).commit();
    }
    
    public static void setPrefInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }
    
    public static void setPrefString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
    
    public static void setPreferenceKeysActivation(String enabledKeysString, String disabledKeysString) {
        // Comma-separated, e.g. "a,b" becomes {"a", "b"}; the arrays are stored even with no
        // screen open so the next onCreate applies them.
        enabledPreferenceKeys = enabledKeysString.split(",");
        disabledPreferenceKeys = disabledKeysString.split(",");
        
        if (settingsActivity != null) {
            // Kept here because onPause may clear the field before the posted runnable runs.
            final AlpsPreferencesActivity activity = settingsActivity;
            // Posted because the activity touches its preference views, which must not happen on
            // the Unity thread.
            wallpaperService.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.setPreferenceKeysActivation(enabledPreferenceKeys, disabledPreferenceKeys);
                }
            });
        }
    }
    
    public static void setPreferenceLayoutName(String layoutName) {
        preferenceLayoutName = layoutName;
        
        // Stored first so both the live reload and later onResume use the new name.
        if (settingsActivity != null)
            settingsActivity.reloadContentView();
    }
    
    public static void setPreferenceName(String name) {
        preferenceName = name;
        
        if (settingsActivity != null)
            settingsActivity.reloadPreferenceScreen();
    }
    
    public static void setResetButtonEnabled(boolean enabled) {
        // Takes effect only when the options menu is next created.
        resetButtonEnabled = enabled;
    }
    
    public static void showToast(final String message) {
        // Posted because a toast needs a looper thread, which Unity's thread is not.
        wallpaperService.handler.post(new Runnable() {
            
            @Override
            public void run() {
                Toast.makeText(wallpaperService, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    public static void useFreeformScrolling(float friction, boolean loop, float overscroll, boolean inertia) {
        // 0 selects freeform scrolling; the four freeform values below are used only in that mode.
        scrollMode = 0;
        
        freeformFriction = friction;
        freeformLoop = loop;
        freeformOverscroll = overscroll;
        freeformInertia = inertia;
        
        wallpaperService.handler.post(new Runnable() {
            
            @Override
            public void run() {
                // Fields are written before posting, so the service sees the full new set of
                // values when it updates.
                wallpaperService.onPreferenceUpdate();
            }
        });
    }
    
    public static void useHomescreenScrolling(float x, float y) {
        // 1 selects homescreen scrolling with the given x and y.
        scrollMode = 1;
        
        homescreenScrollX = x;
        homescreenScrollY = y;
        
        wallpaperService.handler.post(new Runnable() {
            
            @Override
            public void run() {
                wallpaperService.onPreferenceUpdate();
            }
        });
    }
}
