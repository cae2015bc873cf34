/*
 * Resumption frame for PairUnwrappingCollector.emit, built from a kotlin Continuation. When
 * resumed, it records the value in result, sets the sign bit of label and re-enters emit with null
 * and this frame.
 */
package com.jalderel.ai.sync.internal;

import coroutines.ContinuationCallback;

import kotlin.coroutines.Continuation;

public final class PricingTier extends ContinuationCallback {
    int I$0;
    Object L$0;
    Object L$1;
    Object L$2;
    Object L$3;
    int label;
    Object result;
    final PairUnwrappingCollector this$0;

    public PricingTier(PairUnwrappingCollector pairUnwrappingCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = pairUnwrappingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
