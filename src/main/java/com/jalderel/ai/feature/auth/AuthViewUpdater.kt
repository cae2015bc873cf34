/*
 * Drives the login screen from two flows. An instance built with mode 0 treats each value as a
 * one-shot side effect: a navigation callback, a toast, or opening a link in another activity. An
 * instance with any other mode redraws the holder's views from a full LoginState on every
 * emission. Values are cast without a check, so each instance must be attached to the flow whose
 * element type matches its mode. Rendering sets visibility, enabled flags and texts from scratch
 * each time, and writes to the code boxes only when their text differs.
 */
package com.jalderel.ai.feature.auth

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.jalderel.ai.R
import com.jalderel.ai.mvi.SideEffect
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for the auth screen.
 * Mode 0 handles [SideEffect]s; any other mode renders a [LoginState] into the views of [LoginViewHolder].
 */
internal class AuthViewUpdater(
    private val screen: LoginViewHolder,
    private val mode: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        with(screen) {
            when (mode) {
                0 -> {
                    // Side effects
                    val effect = value as SideEffect
                    when (effect) {
                        is LoginSideEffect.LoginComplete -> onLoginComplete()
                        is LoginSideEffect.NavigateBack -> onNavigateBack()
                        is LoginSideEffect.ShowError ->
                            Toast.makeText(rootView.context, effect.message, Toast.LENGTH_SHORT).show()
                        is LoginSideEffect.OpenUrl -> {
                            // startActivity can throw, for example when no app handles the URL, so
                            // the failure becomes a toast instead of escaping the collector.
                            // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity
                            // context.
                            runCatching {
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(effect.url))
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                rootView.context.startActivity(intent)
                            }.onFailure {
                                Toast.makeText(rootView.context, R.string.auth_cannot_open_link, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
                else -> {
                    val state = value as LoginState

                    // Stage switch
                    stageEmail.visibility = if (state.step == LoginStep.EMAIL) View.VISIBLE else View.GONE
                    stageVerify.visibility = if (state.step == LoginStep.VERIFY_CODE) View.VISIBLE else View.GONE

                    // Loading
                    progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
                    btnGoogle.isEnabled = !state.isLoading
                    // Send-code is enabled only when not loading and the email has a
                    // non-whitespace character. For example, an email of "  " keeps it disabled.
                    btnSendCode.isEnabled = !state.isLoading && state.email.isNotBlank()
                    // Send-code label
                    tvSendCodeLabel.text = rootView.context.getString(R.string.auth_send_code)

                    // EMAIL State
                    if (state.step == LoginStep.EMAIL && state.errorMessage != null) {
                        tvErrorStage1.text = state.errorMessage
                        tvErrorStage1.visibility = View.VISIBLE
                    } else {
                        tvErrorStage1.visibility = View.GONE
                    }

                    // VERIFY_CODE Stage
                    if (state.step == LoginStep.VERIFY_CODE) {
                        tvVerifyEmail.text = rootView.context.getString(R.string.auth_code_sent_to, state.codeSentTo)

                        // Update code boxes
                        isSending = true  // Raised while the boxes are filled programmatically
                        for (i in codeBoxes.indices) {
                            // Missing entries become "", so a list shorter than the boxes clears
                            // the trailing boxes, and extra entries are ignored. Comparing first
                            // skips boxes that already hold the digit, which avoids resetting
                            // their cursor and firing their text watchers.
                            val digit = state.codes.getOrElse(i) { "" }
                            if (codeBoxes[i].text.toString() != digit) {
                                codeBoxes[i].setText(digit)
                                if (digit.isNotEmpty()) {
                                    codeBoxes[i].setSelection(digit.length)
                                }
                            }
                        }
                        isSending = false

                        // Focus current box
                        val focusIdx = state.focusIndex.coerceIn(0, 5)
                        if (!codeBoxes[focusIdx].isFocused) {
                            codeBoxes[focusIdx].requestFocus()
                        }

                        // Resend button
                        if (state.cooldown > 0) {
                            btnResend.text = rootView.context.getString(R.string.auth_resend_with_cooldown, state.cooldown)
                            btnResend.isEnabled = false
                            btnResend.alpha = 0.5f
                        } else {
                            btnResend.text = rootView.context.getString(R.string.auth_resend_code)
                            btnResend.isEnabled = true
                            btnResend.alpha = 1f
                        }

                        // Error
                        if (state.errorMessage != null) {
                            tvErrorStage2.text = state.errorMessage
                            tvErrorStage2.visibility = View.VISIBLE
                        } else {
                            tvErrorStage2.visibility = View.GONE
                        }

                    }
                }
            }
        }
    }
}
