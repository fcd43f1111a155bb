package com.pritavan.android.unityplugin.alps;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Android attaches an engine before it asks isPreview(); Robolectric does not, so this answers
 * for the engine that the test made.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowEngine {
    static boolean preview;

    @Implementation
    protected boolean isPreview() {
        return preview;
    }
}
