/*
 * Holds the suspended state of StepCountMapper.emit: the saved fields keep its locals between
 * suspensions, and invokeSuspend stores the resumed value and re-enters emit with this object.
 */
package com.jalderel.ai.feature.create.mv.generation;

import coroutines.ContinuationCallback;

import kotlin.coroutines.Continuation;

public final class ViewModelEmitContinuation extends ContinuationCallback {
    int savedInt;
    Object savedState0;
    Object savedState1;
    Object savedState2;
    Object savedState3;
    int label;
    Object result;
    final StepCountMapper mapper;

    public ViewModelEmitContinuation(StepCountMapper stepCountMapper, Continuation continuation) {
        super(continuation);
        this.mapper = stepCountMapper;
    }

    /**
     * Passes null as the item because the resumed emit takes its state from the saved fields, not
     * from its argument.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this frame as resuming, so emit continues from the saved label.
        this.label |= Integer.MIN_VALUE;
        return this.mapper.emit(null, this);
    }
}
