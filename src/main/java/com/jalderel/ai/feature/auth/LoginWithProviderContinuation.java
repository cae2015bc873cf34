/*
 * Saves the suspended state of the provider login on LoginViewHolder; resuming stores the result
 * and re-enters that login through its accessor.
 */
package com.jalderel.ai.feature.auth;

import kotlin.coroutines.Continuation;

/** Continuation of the provider login of {@link LoginViewHolder}. */
public final class LoginWithProviderContinuation extends ga.c_2 {
    Object L$0;
    int label;
    Object result;
    final LoginViewHolder this$0;

    public LoginWithProviderContinuation(LoginViewHolder viewModel, Continuation continuation) {
        super(continuation);
        this$0 = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        // The command is null on re-entry because the resumed call continues from state saved
        // here, marked by label's top bit.
        return LoginViewHolder.access$loginWithProvider(this$0, null, this);
    }
}
