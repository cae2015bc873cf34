package com.jalderel.ai.feature.create.onbeat.generation.stages;

import coroutine.ContinuationBase;

import kotlin.coroutines.Continuation;

/**
 * Suspension state of DurationMappingCollector's emit.
 */
public final class StageFlowContinuation extends ContinuationBase {
    int I$0;
    Object L$0;
    Object L$1;
    Object L$2;
    Object L$3;
    int label;
    final DurationMappingCollector this$0;
    Object result;


    public StageFlowContinuation(DurationMappingCollector durationMappingCollector, Continuation continuation) {

        super(continuation);
        this.this$0 = durationMappingCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
