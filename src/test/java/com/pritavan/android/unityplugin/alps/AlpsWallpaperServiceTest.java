package com.pritavan.android.unityplugin.alps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class AlpsWallpaperServiceTest {
    private AlpsWallpaperService service;
    private WallpaperService.Engine engine;

    @Before
    public void start() {
        service = TestSupport.startService();
        engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        AlpsUnityInterface.scrollPosition = 0;
    }

    /** Drags across the given share of the screen's width, and checks the position before the release. */
    private void drag(float from, float to, boolean loop, float overscroll, float expected) {
        AlpsUnityInterface.useFreeformScrolling(0.5f, loop, overscroll, true);
        TestSupport.idle();
        int width = service.getResources().getDisplayMetrics().widthPixels;
        long time = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from * width, 10, 0));
        engine.onTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, to * width, 10, 0));
        assertEquals(expected, AlpsUnityInterface.getScrollPosition(), 0.01f);
        engine.onTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, to * width, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void startRegistersWithTheBridge() {
        assertSame(service, AlpsUnityInterface.wallpaperService);
        assertFalse(AlpsUnityInterface.isPreview());
        ShadowEngine.preview = true;
        engine.onVisibilityChanged(true);
        ShadowEngine.preview = false;
        assertTrue(AlpsUnityInterface.isPreview());
        AlpsUnityInterface.setPrefInt("level", 3);
        assertEquals(3, AlpsUnityInterface.getPrefInt("level", 0));
    }

    @Test
    public void homescreenOffsetsMoveTheScrollPosition() {
        AlpsUnityInterface.useHomescreenScrolling(0.5f, 1f);
        TestSupport.idle();
        engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
        assertEquals(0.5f, AlpsUnityInterface.getScrollPosition(), 1e-6f);
    }

    @Test
    public void freeformDragMovesTheScrollPositionWithinTheOverscroll() {
        // Looping wraps it round; inertia carries it on after the release.
        AlpsUnityInterface.scrollPosition = 0.9f;
        drag(0.5f, 0.25f, true, 0.5f, 0.15f);
        assertTrue(AlpsUnityInterface.getScrollPosition() > 0.16f);

        // Without loop it passes the end by at most the overscroll, then comes back.
        AlpsUnityInterface.scrollPosition = 0.5f;
        drag(0, 2, false, 0.25f, -0.25f);
        assertEquals(0f, AlpsUnityInterface.getScrollPosition(), 1e-6f);
    }
}
