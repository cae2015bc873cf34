/*
 * Turns UI callbacks from MvAgentActivity into view model intents, with callbackKind choosing how
 * value is read and handled. Kinds 0 to 5 cover prompt edits, resource removal, aspect ratio,
 * resolution, mode and the resolution warning answer. Every other kind passes a prompt suggestion
 * to the editor. Kinds 0, 2 and 3 also move the fast guide forward when it is on the matching
 * step. Each branch casts value to its own type, so a value of another type throws
 * ClassCastException.
 */
package com.jalderel.ai.feature.create.mvagent

import androidx.lifecycle.lifecycleScope
import com.jalderel.ai.spec.fast.guide.FastGuideRewardStepCode
import com.jalderel.ai.spec.fast.guide.FastGuideSpotlightStep
import com.jalderel.ai.spec.fast.prompt.PromptDocument
import com.jalderel.ai.spec.fast.prompt.PromptNode
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class MvAgentCallbackLambda(
    val activity: MvAgentActivity,
    val callbackKind: Int,
) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        when (callbackKind) {
            0 -> {
                val doc = value as PromptDocument
                // While the activity is applying state, the prompt edits it produces are not sent
                // back as user intents.
                if (activity.isApplyingState) {
                    return
                }
                val text = doc.serialize()
                activity.viewModel.send(MvAgentUserIntent.UpdatePrompt(text))
                // Kind 6 feeds the returned suggestion back into the prompt editor.
                activity.promptSuggestionHelper?.requestSuggestions(
                    text,
                    MvAgentCallbackLambda(activity, 6),
                )
                // Each edit made at step 3 cancels the pending job and starts a new one, so the
                // reward fires 900 ms after the last edit: edits at 0 ms and 500 ms give one claim
                // at 1400 ms.
                if (text.isNotBlank() &&
                    activity.fastGuideCoordinator.store.state.value.step == FastGuideSpotlightStep.STEP_3
                ) {
                    activity.promptGuideJob?.cancel()
                    activity.promptGuideJob = activity.lifecycleScope.launch {
                        delay(900)
                        // The step is checked again after the delay because the guide may have
                        // left step 3 in the meantime.
                        if (activity.fastGuideCoordinator.store.state.value.step == FastGuideSpotlightStep.STEP_3) {
                            activity.fastGuideCoordinator.requestClaimReward(FastGuideRewardStepCode.ENTER_PROMPT)
                            activity.fastGuideCoordinator.advanceTo(FastGuideSpotlightStep.STEP_4_ASPECT)
                        }
                    }
                }
            }
            1 -> {
                val resource = value as PromptNode.Resource
                if (activity.isApplyingState) {
                    return
                }
                activity.viewModel.send(
                    MvAgentUserIntent.RemovePromptResource(
                        resource.sourceSlot,
                        resource.id,
                    ),
                )
            }
            2 -> {
                val ratio = value as AspectRatio
                activity.aspectRatioMenuShown = false
                activity.viewModel.send(MvAgentUserIntent.SetAspectRatio(ratio))
                // The guide advances only from the aspect step, so choosing a ratio at any other
                // step leaves it where it is.
                if (activity.fastGuideCoordinator.store.state.value.step == FastGuideSpotlightStep.STEP_4_ASPECT) {
                    activity.fastGuideCoordinator.advanceTo(FastGuideSpotlightStep.STEP_5_RESOLUTION)
                }
                activity.refreshSettingsMenus()
            }
            3 -> {
                val resolution = value as MvResolution
                activity.resolutionMenuShown = false
                activity.viewModel.send(MvAgentUserIntent.SetResolution(resolution))
                if (activity.fastGuideCoordinator.store.state.value.step == FastGuideSpotlightStep.STEP_5_RESOLUTION) {
                    activity.fastGuideCoordinator.advanceTo(FastGuideSpotlightStep.STEP_6_CREATE)
                }
                activity.refreshSettingsMenus()
            }
            4 -> {
                val mode = value as MvAgentMode
                // Unlike kinds 0 and 1, the menu is closed and refreshed even while state is being
                // applied; only the intent is suppressed.
                activity.modeMenuShown = false
                activity.refreshModeMenu()
                if (activity.isApplyingState) {
                    return
                }
                activity.viewModel.send(MvAgentUserIntent.SelectMode(mode))
            }
            5 -> {
                val acknowledged = value as Boolean
                activity.viewModel.send(
                    MvAgentUserIntent.ResolutionWarningContinue(
                        acknowledged,
                    ),
                )
            }
            else -> {
                // Kind 6 and every other unlisted kind land here. A null suggestion is passed to
                // the editor unchanged, and nothing is done once the activity is destroyed.
                val suggestion = value as String?
                if (activity.isDestroyed) {
                    return
                }
                activity.binding.promptEditor.setExternalSuggestion(suggestion)
            }
        }
    }
}
