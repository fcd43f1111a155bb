package com.pritavan.android.unityplugin.alps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The plugin's start, run by the README's start command: Robolectric plays Android, starting the
 * wallpaper as the system does, and this class plays Unity's scripts, printing what comes back.
 * The Unity stand-in logs each message to Unity under the tag "Unity".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class AlpsExample {
    @Test
    public void run() {
        ShadowLog.stream = System.out;

        // Android: the service, its engine, a surface, visible on the home screen.
        AlpsWallpaperService service = Robolectric.buildService(AlpsWallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);

        // Unity: scrolling, first with the launcher's offsets, then with a drag.
        AlpsUnityInterface.ready();
        System.out.println("isPreview: " + AlpsUnityInterface.isPreview());
        AlpsUnityInterface.useHomescreenScrolling(0.5f, 1f);
        shadowOf(Looper.getMainLooper()).idle();
        engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        System.out.println("homescreen offset 0.5 -> getScrollPosition: " + AlpsUnityInterface.getScrollPosition());

        AlpsUnityInterface.useFreeformScrolling(0.5f, true, 0.5f, true);
        shadowOf(Looper.getMainLooper()).idle();
        int width = service.getResources().getDisplayMetrics().widthPixels;
        long time = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width, 10, 0));
        engine.onTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_MOVE, width * 0.9f, 10, 0));
        System.out.println("freeform drag of 0.1 width -> getScrollPosition: " + AlpsUnityInterface.getScrollPosition());

        // Unity: a preference, then the settings screen.
        AlpsUnityInterface.setPrefInt("level", 3);
        System.out.println("getPrefInt(level): " + AlpsUnityInterface.getPrefInt("level", 0));
        AlpsUnityInterface.launchSettingsActivity();
        Intent intent = shadowOf(service).getNextStartedActivity();
        System.out.println("launchSettingsActivity started: " + intent.getComponent().getClassName());
        Robolectric.buildActivity(AlpsPreferencesActivity.class, intent).setup();
        AlpsUnityInterface.setPrefBoolean("sound", true);
        AlpsUnityInterface.closeSettingsActivity();
    }
}
