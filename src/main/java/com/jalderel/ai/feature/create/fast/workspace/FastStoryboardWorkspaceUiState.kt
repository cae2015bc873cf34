package com.jalderel.ai.feature.create.fast.workspace

/**
 * What the storyboard workspace renders, built by buildSnapshot from the chat state: the sections
 * in display order, the music model, the load and error state, and a revision that changes
 * whenever an asset, its status or a final version does.
 */
internal data class FastStoryboardWorkspaceUiState(
    val isLoading: Boolean,
    val initialErrorMessage: String?,
    val backgroundErrorMessage: String?,
    val sections: List<WorkspaceSection>,
    val music: FastWorkspaceMusicUiModel?,
    val revision: String,
)
