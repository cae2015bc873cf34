/*
 * Keeps the paused state of DiscoverFragment.toggleLike, with two saved object slots, and calls it
 * again with this object when resumed.
 */
package com.jalderel.ai.feature.discover;

import coroutines.ContinuationCallback;

import kotlin.coroutines.Continuation;

public final class ToggleLikeContinuation extends ContinuationCallback {
    Object L$0;
    Object L$1;
    int label;
    Object result;
    final DiscoverFragment this$0;

    public ToggleLikeContinuation(DiscoverFragment fragment, Continuation completion) {
        super(completion);
        this.this$0 = fragment;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit lets toggleLike tell it is resuming this continuation rather than starting
        // a new call.
        this.label |= Integer.MIN_VALUE;
        return DiscoverFragment.toggleLike(this.this$0, null, this);
    }
}
