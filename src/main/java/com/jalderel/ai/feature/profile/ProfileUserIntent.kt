/*
 * Defines the profile store's inputs as a sealed hierarchy, so a when over ProfileUserIntent can
 * be exhaustive; data objects carry nothing, while data classes carry the cached profile,
 * nickname, avatar URL, filter or task id they act on.
 */
package com.jalderel.ai.feature.profile

import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.user.UserProfile

/**
 * User-side intents sent to the profile store.
 */
sealed class ProfileUserIntent : UserIntent {
    data object InitWithSkeleton : ProfileUserIntent()

    data object LoadProfile : ProfileUserIntent()

    data class HydrateFromCache(val profile: UserProfile) : ProfileUserIntent()

    /** Reset to a logged-out state. */
    data object ResetToLoggedOut : ProfileUserIntent()

    // ── Settings ──
    data class SaveNickname(val nickname: String) : ProfileUserIntent()
    /**
     * ProfileResultListener sends this with the string under result_avatar_url, and sends
     * SaveNickname with the one under result_nickname, skipping the send when the key is absent.
     */
    data class AvatarUploaded(val url: String) : ProfileUserIntent()

    // ── Tasks preview ──
    data class ChangeTasksFilter(val filter: TaskPreviewFilter) : ProfileUserIntent()
    data class ClickTaskPreview(val id: String) : ProfileUserIntent()

    // ── Menu navigation ──
    data object ClickCreditTopUp : ProfileUserIntent()
    data object ClickPricing : ProfileUserIntent()
    data object ClickViewMoreTasks : ProfileUserIntent()
    data object ClickBillingManagement : ProfileUserIntent()
    data object ClickCreditHistory : ProfileUserIntent()
    data object ClickSettings : ProfileUserIntent()
    data object ClickLogin : ProfileUserIntent()
    data object ClickNickname : ProfileUserIntent()
    data object ClickAvatar : ProfileUserIntent()
}
