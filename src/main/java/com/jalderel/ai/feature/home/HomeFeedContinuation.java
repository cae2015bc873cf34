package com.jalderel.ai.feature.home;

import coroutines.ContinuationCallback;

import kotlin.coroutines.Continuation;

/**
 * Holds the suspended state of HomeFragment.fetchFeed between resumptions.
 */
public final class HomeFeedContinuation extends ContinuationCallback {
    Object L$0;
    int label;
    Object result;
    final HomeFragment this$0;

    public HomeFeedContinuation(HomeFragment fragment, Continuation completion) {
        super(completion);
        this.this$0 = fragment;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Sets the sign bit of label before re-entering. The null command means state comes from
        // this object.
        this.label |= Integer.MIN_VALUE;
        return HomeFragment.fetchFeed(this.this$0, null, this);
    }
}
