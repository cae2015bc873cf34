/*
 * Exposes one shared AppUtils subclass instance through INSTANCE.
 */
package com.jalderel.ai.sync.internal;

import app.util.AppUtils;

public final class FullscreenPlaybackSync extends AppUtils {
    public static final FullscreenPlaybackSync INSTANCE = new FullscreenPlaybackSync();
}
