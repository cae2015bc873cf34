/*
 * Declares the one-shot outcomes that the profile reducer asks the screen to carry out: where to
 * navigate, which picker or editor to open, and which error or success message to show, either as
 * literal text or as a string resource id.
 */
package com.jalderel.ai.feature.profile

import androidx.annotation.StringRes
import com.jalderel.ai.mvi.SideEffect

sealed class ProfileSideEffect : SideEffect {
    /** Navigate to the global task center with a filter pre-selected. */
    data class NavigateToTaskCenter(val filter: TaskPreviewFilter) : ProfileSideEffect()
    data object NavigateToCreditTopUp : ProfileSideEffect()
    data object NavigateToPricing : ProfileSideEffect()
    data object NavigateToCreditHistory : ProfileSideEffect()
    data object NavigateToBillingManagement : ProfileSideEffect()
    data object NavigateToSettings : ProfileSideEffect()
    data object NavigateToLogin : ProfileSideEffect()
    data object ShowAvatarPicker : ProfileSideEffect()
    data object ShowNicknameEditor : ProfileSideEffect()
    data class ShowError(val message: String) : ProfileSideEffect()
    /**
     * Carries a string resource id rather than text, and ProfileStore uses it for the
     * blank-nickname check.
     */
    data class ShowErrorRes(@StringRes val resId: Int) : ProfileSideEffect()
    data class ShowSuccess(val message: String) : ProfileSideEffect()
}
