/*
 * Routes each command from the Discover store's flow to the fragment's matching suspending
 * handler: FetchTab and ToggleLike each await their handler, and any other command is dropped with
 * no effect.
 */
package com.jalderel.ai.feature.discover;

import com.jalderel.ai.mvi.Command;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class DiscoverCommandCollector implements FlowCollector {
    public final DiscoverFragment fragment;

    public DiscoverCommandCollector(DiscoverFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object emit(Object value, Continuation $completion) {
        // The cast assumes the flow only emits Command objects; anything else throws
        // ClassCastException.
        Command it = (Command) value;
        if (it instanceof DiscoverCommand.FetchTab) {
            Object fetchTab = DiscoverFragment.fetchTab(this.fragment, (DiscoverCommand.FetchTab) it, $completion);
            // Passing the suspension marker up pauses the collecting coroutine until the handler
            // finishes; otherwise the handler's result is replaced by Unit.
            if (fetchTab == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
                return fetchTab;
            }
            return Unit.INSTANCE;
        } else if (!(it instanceof DiscoverCommand.ToggleLike)) {
            return Unit.INSTANCE;
        } else {
            Object toggleLike = DiscoverFragment.toggleLike(this.fragment, (DiscoverCommand.ToggleLike) it, $completion);
            if (toggleLike == kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED) {
                return toggleLike;
            }
            return Unit.INSTANCE;
        }
    }
}
