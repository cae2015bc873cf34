package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.mvi.SideEffect

/**
 * Only ShowError and ShowSuccess carry message text; every other effect here is an object with no
 * payload.
 */
sealed class SubSideEffect : SideEffect {
    data class ShowError(val message: String) : SubSideEffect()
    data class ShowSuccess(val message: String) : SubSideEffect()
    /**
     * Payment still requires review before it counts as complete.
     */
    data object ShowRequiresReview : SubSideEffect()
    /**
     * Entitlements are still being synced.
     */
    data object ShowEntitlementsSyncing : SubSideEffect()
    data object SubscriptionComplete : SubSideEffect()
    /**
     * A plan change was scheduled rather than applied immediately.
     */
    data object UpgradeScheduled : SubSideEffect()
}
