/*
 * Saves the suspended state of code sending on LoginViewHolder in two int and two object slots;
 * resuming stores the result and re-enters that send.
 */
package com.jalderel.ai.feature.auth;

import kotlin.coroutines.Continuation;

/** Continuation of the code sending of {@link LoginViewHolder}. */
public final class SendCodeContinuation extends ga.c_2 {
    int I$0;
    int I$1;
    Object L$0;
    Object L$1;
    int label;
    Object result;
    final LoginViewHolder this$0;

    public SendCodeContinuation(LoginViewHolder viewModel, Continuation continuation) {
        super(continuation);
        this$0 = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting label's top bit tells the re-entered call it is resuming, which is why a null
        // command is passed.
        label |= 0x80000000;
        return LoginViewHolder.access$sendCode(this$0, null, this);
    }
}
