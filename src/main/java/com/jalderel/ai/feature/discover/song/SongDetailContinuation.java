/*
 * Stores the suspended state of this package's CommandCollector.handleCommand and resumes it by
 * calling it again with this continuation.
 */
package com.jalderel.ai.feature.discover.song;

import coroutines.ContinuationCallback;

import kotlin.coroutines.Continuation;

public final class SongDetailContinuation extends ContinuationCallback {
    Object L$0;
    int label;
    Object result;
    final CommandCollector this$0;

    public SongDetailContinuation(CommandCollector stub, Continuation completion) {
        super(completion);
        this.this$0 = stub;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit marks the call as a resume; the remaining bits of label hold the step to
        // continue from.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.handleCommand(null, this);
    }
}
