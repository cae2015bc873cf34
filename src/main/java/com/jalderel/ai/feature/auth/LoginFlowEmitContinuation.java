/*
 * Saves the suspended state of LoginFlowCollector.emit in one int and four object slots; resuming
 * stores the result and re-enters emit with itself.
 */
package com.jalderel.ai.feature.auth;

import kotlin.coroutines.Continuation;

/** Continuation of {@link LoginFlowCollector#emit}. */
public final class LoginFlowEmitContinuation extends ga.c_2 {
    int I$0;
    Object L$0;
    Object L$1;
    Object L$2;
    Object L$3;
    int label;
    Object result;
    final LoginFlowCollector this$0;

    public LoginFlowEmitContinuation(LoginFlowCollector collector, Continuation continuation) {
        super(continuation);
        this$0 = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting label's top bit marks a resumption rather than a fresh call, which is why a null
        // value can be passed.
        label |= 0x80000000;
        return this$0.emit(null, this);
    }
}
