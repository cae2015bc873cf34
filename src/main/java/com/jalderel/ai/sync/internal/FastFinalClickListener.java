/*
 * Resumption frame for CardPlayerCache.setScrolling. When resumed, it records the value in result,
 * sets the sign bit of label and re-enters setScrolling with false and this frame.
 */
package com.jalderel.ai.sync.internal;

import coroutines.ContinuationCallback;

public final class FastFinalClickListener extends ContinuationCallback {
    int I$0;
    Object L$0;
    boolean Z$0;
    int label;
    Object result;
    final CardPlayerCache this$0;

    public FastFinalClickListener(CardPlayerCache cardPlayerCache, ContinuationCallback continuationCallback) {
        super(continuationCallback);
        this.this$0 = cardPlayerCache;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.setScrolling(false, this);
    }
}
