/*
 * Holds the suspended state of ProfileCommandCollector.handleCommand between resumptions;
 * invokeSuspend stores the resumed value and calls back into handleCommand, passing itself.
 */
package com.jalderel.ai.feature.profile;

import coroutines.ContinuationCallback;
import kotlin.coroutines.Continuation;

public final class ProfileSuspendContinuation extends ContinuationCallback {
    Object L$0;
    Object L$1;
    int label;
    Object result;
    final ProfileCommandCollector this$0;

    public ProfileSuspendContinuation(ProfileCommandCollector collector, Continuation continuation2) {
        super(continuation2);
        this.this$0 = collector;
    }

    @Override
    public final Object invokeSuspend(Object invoke) {
        this.result = invoke;
        // Integer.MIN_VALUE is only the sign bit, so OR-ing it keeps the lower bits of label
        // unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.handleCommand(null, this);
    }
}
