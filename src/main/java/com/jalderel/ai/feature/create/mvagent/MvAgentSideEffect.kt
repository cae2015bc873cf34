/*
 * Defines the one-off events of the MV agent feature as a sealed hierarchy that implements
 * SideEffect, covering pickers, navigation, sign-in, subscription and pricing sheets, warnings,
 * Seedance authorization steps and errors. Cases without data are singleton objects, while cases
 * with data are data classes.
 */
package com.jalderel.ai.feature.create.mvagent

import androidx.annotation.StringRes
import com.jalderel.ai.mvi.SideEffect

/**
 * Being sealed, every subtype sits in this module, so a when over it can be exhaustive.
 */
sealed class MvAgentSideEffect : SideEffect {
    data object OpenImagePicker : MvAgentSideEffect()
    data object OpenMusicPicker : MvAgentSideEffect()
    data object OpenCustomModelPicker : MvAgentSideEffect()
    /**
     * Callers that omit the last three fields get false, "storyboard" and null.
     */
    data class NavigateToGeneration(
        val taskId: String,
        val mode: MvAgentMode,
        val prompt: String,
        val fastAgentInitialized: Boolean = false,
        val agentKind: String = "storyboard",
        val createType: String? = null,
    ) : MvAgentSideEffect()
    data object ShowAuth : MvAgentSideEffect()
    data object ShowLoginRequired : MvAgentSideEffect()
    data object ShowBoostPackSheet : MvAgentSideEffect()
    data object ShowPricingSheet : MvAgentSideEffect()
    data class ShowSubscriptionRequired(val reason: SubscriptionFeature) : MvAgentSideEffect()
    data class ShowModelLoginRequired(val mode: MvAgentMode) : MvAgentSideEffect()
    data object ShowResolutionWarning : MvAgentSideEffect()
    data object PersistResolutionWarningDismissed : MvAgentSideEffect()
    data object ShowSeedanceAuthorizationAgreement : MvAgentSideEffect()
    data object DismissSeedanceAuthorizationAgreement : MvAgentSideEffect()
    data object LoadSeedanceAuthorizationStatus : MvAgentSideEffect()
    data object ConfirmSeedanceAuthorization : MvAgentSideEffect()
    data object ResumeSubmitAfterSeedanceAuthorization : MvAgentSideEffect()
    data class ShowError(val message: String) : MvAgentSideEffect()
    /**
     * Holds a string resource id rather than literal text, which ShowError carries instead.
     */
    data class ShowErrorRes(@param:StringRes val messageRes: Int) : MvAgentSideEffect()
    data object ShowPromptTooLong : MvAgentSideEffect()
    /**
     * Both counts are plain ints, with no check that required exceeds current.
     */
    data class ShowInsufficientCredits(
        val required: Int,
        val current: Int,
    ) : MvAgentSideEffect()
}
