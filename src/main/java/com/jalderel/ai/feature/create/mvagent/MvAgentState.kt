/*
 * Holds one snapshot of the MV agent's creation settings and derives from it whether a submission
 * may go ahead. isReadyToSubmit combines the music selection, the analysis flag, the credit
 * estimate, the capability gate, premium status for custom mode and a catalog check. That check
 * covers the model selection built by toModelSelection together with the current aspect ratio and
 * resolution. estimatedCredits turns the music trim range into a cost. needsSeedanceAuthorization
 * decides from product, mode and custom video model whether an agreement step applies.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.feature.create.mvagent.character.CharacterSlot
import com.jalderel.ai.spec.fast.agent.FastAgentKind as AgentKind
import com.jalderel.ai.spec.fast.capability.FastCapabilities
import com.jalderel.ai.spec.fast.capability.FastCapabilityAction
import com.jalderel.ai.spec.fast.capability.FastCapabilityGate
import com.jalderel.ai.spec.fast.create.FastCreateModelCatalog
import com.jalderel.ai.spec.fast.create.FastCreateModelSelection
import com.jalderel.ai.spec.fast.create.FastCreateModelStyle
import com.jalderel.ai.spec.fast.create.FastCreateProduct
import com.jalderel.ai.ui.widgets.music.MusicItem
import com.jalderel.ai.ui.widgets.music.TimeRange

/**
 * Only requiredCredits has a default; every other field must be passed on construction.
 */
data class MvAgentState(
    val capabilities: FastCapabilities,
    val selectedMusic: MusicItem?,
    val fastMusicHandoff: FastMusicHandoffState,
    val musicTrimRange: TimeRange?,
    val prompt: String,
    val defaultPrompt: String,
    val optimizedPrompt: String?,
    val isOptimizingPrompt: Boolean,
    val subType: AgentKind?,
    val mode: MvAgentMode,
    val createProduct: FastCreateProduct,
    val customImageModelId: Int,
    val customVideoModelId: Int,
    val seedanceAuthorizationPhase: AgreementStatus,
    val openSeedanceAgreementAfterStatus: Boolean,
    val submitAfterSeedanceAuthorization: Boolean,
    val autoMode: Boolean,
    val aspectRatio: AspectRatio,
    val resolution: MvResolution,
    val characterSlotA: CharacterSlot,
    val characterSlotB: CharacterSlot,
    val isPublic: Boolean,
    val removeWatermark: Boolean,
    val hasExplicitPublicVisibility: Boolean,
    val hasExplicitRemoveWatermark: Boolean,
    val hasExplicitAutoMode: Boolean,
    val isSubmitting: Boolean,
    val errorMessage: String?,
    val isAnalyzing: Boolean,
    val privateHintShown: Boolean,
    val isLoggedIn: Boolean,
    val userId: String?,
    val isPremium: Boolean,
    val credits: Int,
    val requiredCredits: Int = 10,
    val resolutionWarningDismissed: Boolean,
) {
    /**
     * True only when every condition holds: CUSTOM mode also needs isPremium, and the catalog
     * check passes only when validate returns null, so any non-null result blocks submission.
     */
    val isReadyToSubmit: Boolean
        get() = selectedMusic != null
            && !isAnalyzing
            && credits >= estimatedCredits
            && canOpenFast
            && (mode != MvAgentMode.CUSTOM || isPremium)
            && FastCreateModelCatalog.validate(toModelSelection(), aspectRatio.apiValue, resolution.apiValue) == null

    // 32 credits per second of the trimmed range; 10 when no valid range is set.
    val estimatedCredits: Int
        get() {
            val sortedAspectRatios = MvAgentConstants.aspectRatios
            val rangeMs = musicTrimRange
            // A duration exists only when both ends are set, start is non-negative and end is
            // after start; any other range leaves it null.
            val duration = rangeMs?.startMs
                ?.let { startMs ->
                    rangeMs?.endMs?.takeIf { it > startMs && startMs >= 0L }
                        ?.let { endMs -> (endMs - startMs).toDouble() }
                }
            val rangeDuration = duration
            return if (rangeDuration != null) {
                // Rounded up: a 3,210 ms range gives 3.21 × 32 = 102.72, charged as 103, while
                // 5,000 ms gives exactly 160.
                kotlin.math.ceil((rangeDuration / 1000.0) * 32)
                    .toInt()
            } else {
                10
            }
        }

    /**
     * FAST and DEFAULT map to the same default selection; only CUSTOM carries the chosen image and
     * video model ids.
     */
    fun toModelSelection(): FastCreateModelSelection = when (mode) {
        MvAgentMode.STUDIO -> FastCreateModelSelection(FastCreateModelStyle.STUDIO)
        MvAgentMode.FAST, MvAgentMode.DEFAULT -> FastCreateModelSelection.DEFAULT
        MvAgentMode.CUSTOM -> FastCreateModelSelection.custom(
            imageModelId = customImageModelId,
            videoModelId = customVideoModelId,
        )
    }

    /**
     * True for the DANCE product in STUDIO mode, or in CUSTOM mode when the catalog flags the
     * chosen video model.
     */
    val needsSeedanceAuthorization: Boolean
        get() = (createProduct == FastCreateProduct.DANCE && mode == MvAgentMode.STUDIO) ||
            (mode == MvAgentMode.CUSTOM && FastCreateModelCatalog.requiresSeedanceAuthorization(customVideoModelId))

    /**
     * The gate returns an effect or null for OPEN_FAST; null means the current capabilities block
     * it, which also blocks isReadyToSubmit.
     */
    val canOpenFast: Boolean
        get() = FastCapabilityGate.effectFor(FastCapabilityAction.OPEN_FAST, capabilities) != null
}
