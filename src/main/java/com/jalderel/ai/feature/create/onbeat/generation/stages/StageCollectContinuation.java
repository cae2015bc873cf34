package com.jalderel.ai.feature.create.onbeat.generation.stages;

import coroutine.ContinuationBase;

import kotlin.coroutines.Continuation;

/**
 * Suspension state of StageResultMapper's emit.
 */
public final class StageCollectContinuation extends ContinuationBase {
    /**
     * Together with label and result, these fields carry emit's state across a suspension.
     */
    int I$0;
    Object L$0;
    Object L$1;
    Object L$2;
    Object L$3;
    int label;
    final StageResultMapper this$0;
    Object result;


    public StageCollectContinuation(StageResultMapper stageResultMapper, Continuation continuation) {

        super(continuation);
        this.this$0 = stageResultMapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Each resume stores the outcome, sets the sign bit of label, and calls emit again with a
        // null value and this same state.
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
