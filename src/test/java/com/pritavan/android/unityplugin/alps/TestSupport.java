package com.pritavan.android.unityplugin.alps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Starts the plugin as Android does, and reads what it sent to Unity. */
final class TestSupport {
    static AlpsWallpaperService startService() {
        return Robolectric.buildService(AlpsWallpaperService.class).create().get();
    }

    static AlpsPreferencesActivity openSettings(AlpsWallpaperService service) {
        AlpsUnityInterface.launchSettingsActivity();
        return Robolectric.buildActivity(AlpsPreferencesActivity.class, shadowOf(service).getNextStartedActivity()).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each message sent to Unity so far, as "method: arg". */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
            messages.add(item.msg.substring("ALPS.".length()));
        return messages;
    }
}
