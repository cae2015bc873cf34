/*
 * Carries the paused state of HomeFragment.toggleLike, one saved int and two saved objects, and
 * calls toggleLike again with itself on resume.
 */
package com.jalderel.ai.feature.home;

import coroutines.ContinuationCallback;

import kotlin.coroutines.Continuation;

public final class HomeToggleLikeContinuation extends ContinuationCallback {
    int I$0;
    Object L$0;
    Object L$1;
    int label;
    Object result;
    final HomeFragment this$0;

    public HomeToggleLikeContinuation(HomeFragment fragment, Continuation completion) {
        super(completion);
        this.this$0 = fragment;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit lets toggleLike tell it is resuming this continuation.
        this.label |= Integer.MIN_VALUE;
        return HomeFragment.toggleLike(this.this$0, null, this);
    }
}
