/*
 * Keeps the result and resume position of OnbeatParamsCollector's emit, so that emit can be
 * entered again when its coroutine resumes.
 */
package com.jalderel.ai.feature.create.onbeat.params;

import coroutine.ContinuationBase;

import kotlin.coroutines.Continuation;

/**
 * Suspension state of OnbeatParamsCollector's emit.
 */
public final class ParamsCollectContinuation extends ContinuationBase {
    int I$0;
    Object L$0;
    Object L$1;
    Object L$2;
    Object L$3;
    int label;
    final OnbeatParamsCollector this$0;
    Object result;


    public ParamsCollectContinuation(OnbeatParamsCollector onbeatParamsCollector, Continuation continuation) {

        super(continuation);
        this.this$0 = onbeatParamsCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label and keeps the lower bits, e.g. 3 becomes -2147483645. Emit is
        // then re-entered with a null value and this object.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
