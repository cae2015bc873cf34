/*
 * Binder carrying a FeedPlaybackService reference so a bound client can call the service directly.
 */
package com.jalderel.ai.feature.home;

import android.os.Binder;

public final class FeedPlaybackBinder extends Binder {
    public final FeedPlaybackService service;

    public FeedPlaybackBinder(FeedPlaybackService feedPlaybackService) {
        this.service = feedPlaybackService;
    }
}
