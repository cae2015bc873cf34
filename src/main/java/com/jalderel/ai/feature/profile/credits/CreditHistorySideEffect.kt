/*
 * One-shot events for the credit history screen; ShowError becomes a toast.
 */
package com.jalderel.ai.feature.profile.credits

import com.jalderel.ai.mvi.SideEffect

sealed class CreditHistorySideEffect : SideEffect {
    data class ShowError(val message: String) : CreditHistorySideEffect()
}
