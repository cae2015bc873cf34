/*
 * Lists the login commands: Google or provider sign-in, sending an email code, and verifying an
 * email with its code.
 */
package com.jalderel.ai.feature.auth

import com.jalderel.ai.mvi.Command

sealed class LoginCommand : Command {
    data object GoogleSignIn : LoginCommand()
    /** 使用指定 AuthProvider 登录 */
    data class LoginWithProvider(val provider: AuthProvider) : LoginCommand()
    data class SendCode(val email: String) : LoginCommand()
    data class VerifyEmailCode(val email: String, val code: String) : LoginCommand()
}
