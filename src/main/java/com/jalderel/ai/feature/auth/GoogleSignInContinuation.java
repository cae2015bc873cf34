/*
 * Saves the suspended state of the Google sign-in on LoginViewHolder; resuming stores the result
 * and re-enters that sign-in.
 */
package com.jalderel.ai.feature.auth;

import kotlin.coroutines.Continuation;

/** Continuation of the Google sign-in of {@link LoginViewHolder}. */
public final class GoogleSignInContinuation extends ga.c_2 {
    Object L$0;
    int label;
    Object result;
    final LoginViewHolder this$0;

    public GoogleSignInContinuation(LoginViewHolder viewModel, Continuation continuation) {
        super(continuation);
        this$0 = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit of label marks a resumption, so the re-entered call continues from saved
        // state.
        label |= 0x80000000;
        return LoginViewHolder.access$googleSignIn(this$0, this);
    }
}
