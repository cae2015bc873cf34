/*
 * Resumption frame for CardPlayerCache.release. invokeSuspend stores the resumed value in result,
 * sets the sign bit of label, and re-enters release with null and this frame. It returns whatever
 * release returns.
 */
package com.jalderel.ai.sync.internal;

import coroutines.ContinuationCallback;

public final class CollageSlot extends ContinuationCallback {
    int I$0;
    Object L$0;
    Object L$1;
    int label;
    Object result;
    final CardPlayerCache this$0;

    public CollageSlot(CardPlayerCache cardPlayerCache, ContinuationCallback continuationCallback) {
        super(continuationCallback);
        this.this$0 = cardPlayerCache;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.release(null, this);
    }
}
