/*
 * Turns one-shot login side effects into status-line updates while the owner is at least started.
 * Errors show in red with a red dot, OAuth requests show a placeholder message, and navigation and
 * toast effects are ignored.
 */
package com.jalderel.ai.feature.auth

import android.content.res.ColorStateList
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

internal class RepeatSideEffectsJob(private val loginViewHolder: LoginViewHolder) {
    suspend fun run() {
        // repeatOnLifecycle cancels collection when the owner drops below STARTED and restarts it
        // on return, so the views are only touched while visible.
        loginViewHolder.lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            loginViewHolder.store.sideEffects.collect { effect ->
                when (effect) {
                    is LoginSideEffect.ShowError -> {
                        loginViewHolder.statusTextView.text       = effect.message
                        loginViewHolder.statusTextView.visibility = View.VISIBLE
                        val red = android.graphics.Color.parseColor("#FF6B6B")
                        loginViewHolder.statusTextView.setTextColor(red)
                        loginViewHolder.statusDotView.backgroundTintList =
                            ColorStateList.valueOf(red)
                    }
                    is LoginSideEffect.PerformOAuth -> {
                        // Text colour and dot tint keep whatever an earlier effect set.
                        loginViewHolder.statusTextView.text       = "Coming soon"
                        loginViewHolder.statusTextView.visibility = View.VISIBLE
                    }
                    is LoginSideEffect.NavigateToMain -> Unit
                    is LoginSideEffect.ShowToast      -> Unit
                }
            }
        }
    }
}
