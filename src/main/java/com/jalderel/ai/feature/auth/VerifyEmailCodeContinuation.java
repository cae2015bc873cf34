/*
 * Saves the suspended state of the e-mail code check on LoginViewHolder in two int and two object
 * slots; resuming stores the result and re-enters that check.
 */
package com.jalderel.ai.feature.auth;

import kotlin.coroutines.Continuation;

/** Continuation of the e-mail code check of {@link LoginViewHolder}. */
public final class VerifyEmailCodeContinuation extends ga.c_2 {
    int I$0;
    int I$1;
    Object L$0;
    Object L$1;
    int label;
    Object result;
    final LoginViewHolder this$0;

    public VerifyEmailCodeContinuation(LoginViewHolder viewModel, Continuation continuation) {
        super(continuation);
        this$0 = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        // A null command is passed since the resumed check relies on this continuation, whose
        // label top bit was just set, rather than on fresh arguments.
        return LoginViewHolder.access$verifyEmailCode(this$0, null, this);
    }
}
