/*
 * Runnable that does work for FastWorkspaceHostFragment. Mode 0 syncs the final preview fragment
 * with the host's preview flag and latest render state. Any other mode scrolls the agent chat to
 * the newest message, unless the chat is browsing history. Each step returns early when a
 * fragment, binding, controller or state it needs is null.
 */
package com.jalderel.ai.feature.create.fast.workspace;

import agentchat.AgentChatHolder;

import com.jalderel.ai.feature.create.fast.agent.FastAgentChatView;
import com.jalderel.ai.feature.create.fast.final_.FastFinalPreviewFragment;
import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderUiState;
import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderViewModel;
import kotlinx.coroutines.flow.d1_2;

public final class WorkspaceHostRunnable implements Runnable {
    public final int mode;
    public final FastWorkspaceHostFragment host;

    public WorkspaceHostRunnable(FastWorkspaceHostFragment fastWorkspaceHostFragment, int mode) {
        this.mode = mode;
        this.host = fastWorkspaceHostFragment;
    }

    @Override
    public void run() {
        int mode = this.mode;
        FastWorkspaceHostFragment fastWorkspaceHostFragment = this.host;
        switch (mode) {
            case 0: {
                FastFinalPreviewFragment finalPreviewFragment = fastWorkspaceHostFragment.getFinalPreviewFragment();
                if (finalPreviewFragment != null) {
                    finalPreviewFragment.previewActive = fastWorkspaceHostFragment.finalPreviewActive;
                    // Reapplies the fragment's stored lastUiState after previewActive is set, so
                    // the stored state is shown under the new flag.
                    finalPreviewFragment.applyUiState(finalPreviewFragment.lastUiState);
                }
                // The fragment is looked up again, and the view model's current state is pushed
                // after the cached one, so the preview ends on the live value.
                FastFinalPreviewFragment finalPreviewFragment2 = fastWorkspaceHostFragment.getFinalPreviewFragment();
                if (finalPreviewFragment2 == null) {
                    return;
                }
                FastFinalRenderViewModel fastFinalRenderViewModel = fastWorkspaceHostFragment.finalRenderController;
                if (fastFinalRenderViewModel == null) {
                    return;
                }
                d1_2 uiStateFlow = fastFinalRenderViewModel.uiState;
                if (uiStateFlow != null) {
                    FastFinalRenderUiState fastFinalRenderUiState = (FastFinalRenderUiState) uiStateFlow.a.getValue();
                    // If the current state is null, the preview keeps showing only the reapplied
                    // cached state.
                    if (fastFinalRenderUiState == null) {
                        return;
                    }
                    finalPreviewFragment2.onUiState(fastFinalRenderUiState);
                    return;
                }
                return;
            }

            default: {
                AgentChatHolder agentChatHolder = fastWorkspaceHostFragment.binding;
                if (agentChatHolder == null) {
                    return;
                }
                FastAgentChatView fastAgentChatView = (FastAgentChatView) agentChatHolder.chatView;
                // Auto-scroll is skipped while the indicator reports browsing history, so reading
                // older messages is not interrupted.
                if (!fastAgentChatView.indicatorState.getBrowsingHistory()) {
                    fastAgentChatView.scrollToLatest();
                }
            }
        }
    }
}
