/*
 * Collects commands emitted by the login store and hands each to the matching suspending handler
 * on LoginViewHolder, chosen by command type. Provider login, Google sign-in, sending a code and
 * verifying an e-mail code each have a handler; any other command is ignored.
 */
package com.jalderel.ai.feature.auth;

import com.jalderel.ai.mvi.Command;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.FlowCollector;

/** Runs each login command on the view holder. */
public final class LoginCommandCollector implements FlowCollector {
    public final LoginViewHolder viewModel;

    public LoginCommandCollector(LoginViewHolder loginViewModel) {
        this.viewModel = loginViewModel;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Command command = (Command) value;
        boolean isLoginWithProvider = command instanceof LoginCommand.LoginWithProvider;
        LoginViewHolder viewModel = this.viewModel;
        if (isLoginWithProvider) {
            Object result = viewModel.handleUnsupportedProvider((LoginCommand.LoginWithProvider) command, continuation);
            return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
        } else if (command instanceof LoginCommand.GoogleSignIn) {
            Object result = viewModel.handleGoogleLogin(continuation);
            return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
        } else if (command instanceof LoginCommand.SendCode) {
            Object result = viewModel.handleSendCode((LoginCommand.SendCode) command, continuation);
            return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
        } else if (command instanceof LoginCommand.VerifyEmailCode) {
            Object result = viewModel.handleVerifyEmailCode((LoginCommand.VerifyEmailCode) command, continuation);
            return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
        } else {
            return Unit.INSTANCE;
        }
    }
}
