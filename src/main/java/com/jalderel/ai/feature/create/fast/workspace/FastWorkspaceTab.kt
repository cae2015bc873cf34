package com.jalderel.ai.feature.create.fast.workspace

/** The two tabs of the fast workspace host. */
enum class FastWorkspaceTab {
    CONVERSATION,
    STORYBOARD,
}
