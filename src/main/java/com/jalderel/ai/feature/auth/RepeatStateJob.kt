package com.jalderel.ai.feature.auth

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class RepeatStateJob(private val loginViewHolder: LoginViewHolder) {
    suspend fun run() {
        loginViewHolder.lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Every emission re-renders all views, so each render step must tolerate identical
            // repeated state.
            loginViewHolder.store.state.collect { state ->
                renderState(loginViewHolder, state)
                renderOtpBoxes(loginViewHolder, state.codeDigits, state.canSubmitCode)
                // Only show a resend countdown if there IS one (cooldown > 0)
                loginViewHolder.resendButton.text =
                    if (state.resendCooldown > 0) "Resend (${state.resendCooldown}s)" else "Resend"
                // Show the change-email button only while a session is active
                loginViewHolder.changeEmailButton.visibility =
                    if (state.hasActiveSession) View.VISIBLE else View.GONE
            }
        }
    }
}
