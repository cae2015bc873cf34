/*
 * Holds the suspended state of CommandCollector.handleCommand and re-enters it when the coroutine
 * resumes.
 */
package com.jalderel.ai.feature.detail;

import coroutines.ContinuationCallback;

import kotlin.coroutines.Continuation;

public final class WorkDetailSuspendContinuation extends ContinuationCallback {
    /**
     * Keeps one object value alive across a suspension.
     */
    Object L$0;
    int label;
    Object result;
    final CommandCollector this$0;

    public WorkDetailSuspendContinuation(CommandCollector stub, Continuation completion) {
        super(completion);
        this.this$0 = stub;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Setting the sign bit lets the re-entered handleCommand tell that it is resuming with
        // this object rather than starting fresh.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.handleCommand(null, this);
    }
}
