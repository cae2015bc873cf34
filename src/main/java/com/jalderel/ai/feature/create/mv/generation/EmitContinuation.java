/*
 * Holds the suspended state of MvStateMapper.emit: the saved fields keep its locals between
 * suspensions, and invokeSuspend records the resumed value and re-enters emit with this same
 * object.
 */
package com.jalderel.ai.feature.create.mv.generation;

import coroutines.ContinuationCallback;

import kotlin.coroutines.Continuation;

public final class EmitContinuation extends ContinuationCallback {
    int savedInt;
    Object savedState0;
    Object savedState1;
    Object savedState2;
    Object savedState3;
    int label;
    Object result;
    final MvStateMapper mapper;

    public EmitContinuation(MvStateMapper mvStateMapper, Continuation continuation) {
        super(continuation);
        this.mapper = mvStateMapper;
    }

    /**
     * Passes null as the item because the resumed call takes its state from the saved fields, not
     * from its argument.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this frame as one being resumed, so emit reuses it instead of
        // creating a new one.
        this.label |= Integer.MIN_VALUE;
        return this.mapper.emit(null, this);
    }
}
