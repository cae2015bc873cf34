/*
 * Carries the paused state of DiscoverFragment.fetchTab between suspensions and calls it again
 * with itself to resume.
 */
package com.jalderel.ai.feature.discover;

import coroutines.ContinuationCallback;

import kotlin.coroutines.Continuation;

public final class FetchTabContinuation extends ContinuationCallback {
    /**
     * I$0 and L$0 to L$3 keep one int and four object locals alive across a suspension.
     */
    int I$0;
    Object L$0;
    Object L$1;
    Object L$2;
    Object L$3;
    int label;
    Object result;
    final DiscoverFragment this$0;

    public FetchTabContinuation(DiscoverFragment fragment, Continuation completion) {
        super(completion);
        this.this$0 = fragment;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Setting the sign bit lets fetchTab tell this call resumes an existing continuation.
        this.label |= Integer.MIN_VALUE;
        return DiscoverFragment.fetchTab(this.this$0, null, this);
    }
}
