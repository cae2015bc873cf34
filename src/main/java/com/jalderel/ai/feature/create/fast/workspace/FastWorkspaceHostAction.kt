/*
 * Bundles several fragment callbacks into one no-argument function object, where the integer
 * variant chosen at construction picks the branch each invoke runs. The branches navigate to
 * pricing, refresh the preview dialog, resolve the agent kind, build Koin parameters, restart
 * reference polling, focus the chat or switch tabs. Most branches return Unit, but variants 2 and
 * 3 return real values, so callers must know which variant they hold.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.agent.FastAgentChatView
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.route.Route
import kotlinx.coroutines.launch
import org.koin.core.parameter.parametersOf

class FastWorkspaceHostAction(
    private val fragment: FastWorkspaceHostFragment,
    private val variant: Int,
) : () -> Any {
    override fun invoke(): Any {
        when (variant) {
            // Variant 0 calls clearFinalDownloadInFlight before navigating, while the else branch
            // navigates without it.
            0 -> {
                fragment.clearFinalDownloadInFlight()
                fragment.videoService.navigate(fragment.requireContext(), Route.PricingUltimate)
                return Unit
            }
            1 -> {
                val mediaPreviewDialog = fragment.mediaPreviewDialog
                // updateContent runs only when a dialog exists and its view is still present;
                // otherwise nothing happens.
                if (mediaPreviewDialog != null) {
                    if (mediaPreviewDialog.view != null) {
                        mediaPreviewDialog.updateContent()
                    }
                }
                return Unit
            }
            2 -> {
                val arguments = fragment.arguments
                if (arguments != null) {
                    val string = arguments.getString("fast_workspace_agent_kind")
                    if (string != null) {
                        // valueOf throws for an unknown name, and runCatching turns that into
                        // null, so for example "FOO" falls through to STORYBOARD.
                        val kind = runCatching { FastAgentKind.valueOf(string) }.getOrNull()
                        if (kind != null) {
                            return kind
                        }
                    }
                }
                return FastAgentKind.STORYBOARD
            }
            3 -> {
                // Wraps the fragment's current agentKind as Koin injection parameters.
                return parametersOf(fragment.agentKind)
            }
            4 -> {
                // Restart the job for the pending reference operation when a target id is known
                val coordinator = fragment.referenceController
                if (coordinator != null) {
                    val operation = coordinator.currentOperation
                    if (operation != null) {
                        // A blank pending id counts as missing, so no polling is restarted.
                        val refId = coordinator.pendingEditId?.takeUnless { it.isBlank() }
                        if (refId != null) {
                            // Cancelling first leaves at most one polling job stored on the
                            // controller.
                            coordinator.pollingJob?.cancel()
                            coordinator.pollingJob = coordinator.scope.launch {
                                coordinator.pollOperation(refId, operation)
                            }
                        }
                    }
                }
                return Unit
            }
            5 -> {
                val binding = fragment.binding
                (binding!!.conversation as FastAgentChatView).requestFocus()
                return Unit
            }
            6 -> {
                fragment.setActiveTab(FastWorkspaceTab.STORYBOARD)
                return Unit
            }
            else -> {
                // Any variant outside 0 to 6 ends up here.
                fragment.videoService.navigate(fragment.requireContext(), Route.PricingUltimate)
                return Unit
            }
        }
    }
}
