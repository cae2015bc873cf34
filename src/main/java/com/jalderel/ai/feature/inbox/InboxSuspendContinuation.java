/*
 * Holds the suspended state of InboxCommandCollector.handleCommand between resumptions;
 * invokeSuspend saves the resumed value and calls back into handleCommand, passing itself.
 */
package com.jalderel.ai.feature.inbox;

import coroutines.ContinuationCallback;
import kotlin.coroutines.Continuation;

public final class InboxSuspendContinuation extends ContinuationCallback {
    Object L$0;
    Object L$1;
    int label;
    Object result;
    final InboxCommandCollector this$0;

    public InboxSuspendContinuation(InboxCommandCollector collector, Continuation continuation) {
        super(continuation);
        this.this$0 = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Integer.MIN_VALUE is only the sign bit, so OR-ing it leaves the lower bits of label as
        // they were.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.handleCommand(null, this);
    }
}
