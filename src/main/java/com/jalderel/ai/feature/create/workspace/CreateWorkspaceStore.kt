/*
 * Keeps the create workspace state in an MviStore, starting open on the chat tab in music video
 * mode. Each user intent goes to CreateWorkspaceReducer.
 */
package com.jalderel.ai.feature.create.workspace

import com.jalderel.ai.feature.create.mvagent.MvAgentMode
import com.jalderel.ai.feature.create.mvagent.MvResolution
import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

/**
 * The initial state mixes named and positional arguments. The named ones must stay in their own
 * positions, and reordering CreateWorkspaceState's parameters would silently shift the positional
 * values. The second draft differs from the first by 720p resolution, auto mode on and studio
 * generation mode.
 */
class CreateWorkspaceStore : MviStore<CreateWorkspaceState>(
    CreateWorkspaceState(
        isOpen = true,
        activeTab = WorkspaceTab.CHAT,
        activeMode = CreateMode.MUSIC_VIDEO,
        null,
        null,
        "",
        emptyList(),
        MvWorkspaceDraft(),
        MvWorkspaceDraft(
            resolution = MvResolution.P720,
            autoMode = true,
            generationMode = MvAgentMode.STUDIO,
        ),
        BriviRenUiState(),
        false,
        false,
        0,
        null,
        false,
        false,
    ),
) {
    override fun reduceUser(state: CreateWorkspaceState, intent: UserIntent): ReduceResult<CreateWorkspaceState> =
        CreateWorkspaceReducer.reduce(state, intent)

    /**
     * Result intents never change state: the incoming state comes back wrapped in TerminalResult.
     */
    override fun reduceResult(state: CreateWorkspaceState, intent: ResultIntent): TerminalResult<CreateWorkspaceState> = TerminalResult(state)
}
