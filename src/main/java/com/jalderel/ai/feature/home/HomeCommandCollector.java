/*
 * Routes Home store commands to the fragment: fetching the feed and toggling a like are awaited as
 * suspending calls, a watermark download request is queued at once for the gallery, and other
 * commands are ignored.
 */
package com.jalderel.ai.feature.home;

import com.jalderel.ai.mvi.Command;
import com.jalderel.ai.spec.download.DownloadDestination;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class HomeCommandCollector implements FlowCollector {
    public final HomeFragment fragment;

    public HomeCommandCollector(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object emit(Object value, Continuation $completion) {
        Command it = (Command) value;
        if (it instanceof HomeCommand.FetchFeed) {
            Object fetchFeed = HomeFragment.fetchFeed(this.fragment, (HomeCommand.FetchFeed) it, $completion);
            // Returning the suspension marker pauses the collector until fetchFeed resumes it; any
            // other result becomes Unit.
            return fetchFeed == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? fetchFeed : Unit.INSTANCE;
        } else if (it instanceof HomeCommand.ToggleLike) {
            Object toggleLike = HomeFragment.toggleLike(this.fragment, (HomeCommand.ToggleLike) it, $completion);
            return toggleLike == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED ? toggleLike : Unit.INSTANCE;
        } else if (!(it instanceof HomeCommand.RequestWatermarkDownload)) {
            return Unit.INSTANCE;
        } else {
            // The destination is always GALLERY on this path, and it never suspends.
            this.fragment.enqueueWatermarkDownload((HomeCommand.RequestWatermarkDownload) it, DownloadDestination.GALLERY);
            return Unit.INSTANCE;
        }
    }
}
