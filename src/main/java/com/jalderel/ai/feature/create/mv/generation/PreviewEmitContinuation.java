/*
 * Holds the suspended state of ConnectedStateFilter.emit: the saved fields keep its locals across
 * suspensions, and invokeSuspend stores the resumed value and calls emit again with this object.
 */
package com.jalderel.ai.feature.create.mv.generation;

import coroutines.ContinuationCallback;

import kotlin.coroutines.Continuation;

public final class PreviewEmitContinuation extends ContinuationCallback {
    int savedInt;
    Object savedState0;
    Object savedState1;
    Object savedState2;
    Object savedState3;
    int label;
    Object result;
    final ConnectedStateFilter filter;

    public PreviewEmitContinuation(ConnectedStateFilter connectedStateFilter, Continuation continuation) {
        super(continuation);
        this.filter = connectedStateFilter;
    }

    /**
     * Passes null as the item because the resumed emit restores its inputs from this object's
     * saved fields.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells emit that this frame is being resumed, so it continues from the saved
        // label instead of starting over.
        this.label |= Integer.MIN_VALUE;
        return this.filter.emit(null, this);
    }
}
