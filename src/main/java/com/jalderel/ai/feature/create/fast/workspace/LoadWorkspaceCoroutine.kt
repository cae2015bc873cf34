package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderRequest

/**
 * Passes null as the third argument to resolveFinalRenderInput.
 */
internal suspend fun FastWorkspaceHostFragment.loadWorkspace(request: FastFinalRenderRequest) =
    resolveFinalRenderInput(request.threadId, request.flowIndex, null)
