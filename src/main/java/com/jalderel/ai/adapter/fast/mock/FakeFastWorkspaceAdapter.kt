package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAssets
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceService
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceState

/**
 * Stand-in workspace service that always answers with empty workspace data.
 */
class FakeFastWorkspaceAdapter : FastWorkspaceService {
    /**
     * Always succeeds. It echoes the thread id with no assets and an empty JSON object as payload,
     * whatever asset type is asked for.
     */
    override suspend fun loadAssets(
        threadId: String,
        assetType: String?,
    ): Result<FastWorkspaceAssets> =
        Result.success(
            FastWorkspaceAssets(
                threadId = threadId,
                assets = emptyList(),
                nextCursor = null,
                raw = FastRawJson("{}"),
            ),
        )

    /**
     * Always succeeds. Only the thread id is filled in; every other field is null and the raw
     * payload is an empty JSON object.
     */
    override suspend fun loadState(threadId: String): Result<FastWorkspaceState> =
        Result.success(
            FastWorkspaceState(
                threadId = threadId,
                activeRunId = null,
                pipelineState = null,
                autoMode = null,
                raw = FastRawJson("{}"),
            ),
        )
}
