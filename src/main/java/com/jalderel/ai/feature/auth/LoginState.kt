package com.jalderel.ai.feature.auth

/**
 * State of the login sheet that [LoginStore] reduces: the email step, then six code boxes for
 * [codeEmail]. [error] is the message shown under the current step.
 */
data class LoginState(
    val isLoading: Boolean,
    val provider: AuthProvider?,
    val step: LoginStep,
    val email: String,
    val codeEmail: String,
    val codes: List<String>,
    val focusIndex: Int,
    val codeSent: Boolean,
    val cooldownSeconds: Int,
    val error: String?,
) {
    /** The names the view renderer reads. */
    val errorMessage: String? get() = error
    val codeSentTo: String get() = codeEmail
    val cooldown: Int get() = cooldownSeconds
}
