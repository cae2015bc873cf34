/*
 * Resumption frame for CardPlayerCache.registerCard. When resumed, it records the value in result,
 * sets the sign bit of label and re-enters registerCard with two nulls and this frame.
 */
package com.jalderel.ai.sync.internal;

import coroutines.ContinuationCallback;

public final class FastAgentPresenterImpl extends ContinuationCallback {
    int I$0;
    Object L$0;
    Object L$1;
    Object L$2;
    int label;
    Object result;
    final CardPlayerCache this$0;

    public FastAgentPresenterImpl(CardPlayerCache cardPlayerCache, ContinuationCallback continuationCallback) {
        super(continuationCallback);
        this.this$0 = cardPlayerCache;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.registerCard(null, null, this);
    }
}
