package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderRequest

/**
 * Passes null as the third argument to resolveFinalRenderRequest.
 */
internal suspend fun FastWorkspaceHostFragment.loadWorkspace(request: FastFinalRenderRequest) =
    resolveFinalRenderRequest(request.threadId, request.flowIndex.orEmpty(), null)
