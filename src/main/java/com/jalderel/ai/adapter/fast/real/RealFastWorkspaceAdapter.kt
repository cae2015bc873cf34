/*
 * Loads a thread's Fast workspace assets and state through FastAgentApi and maps each response to
 * domain types. Each call runs in fastResult and then passes through toFastAgentFailureResult.
 * Both mappings get the requested thread id, but only the assets mapping gets the origin.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.api.FastAgentApi
import com.jalderel.ai.network.api.FastAgentOrigins
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAssets
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceService
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceState

class RealFastWorkspaceAdapter(
    private val api: FastAgentApi,
    agentKind: FastAgentKind = FastAgentKind.STORYBOARD,
    origin: String? = null,
) : FastWorkspaceService {
    /**
     * Same rule as the reference adapter: an explicit origin wins, otherwise it comes from
     * agentKind.
     */
    private val origin = origin ?: FastAgentOrigins.forKind(agentKind)

    override suspend fun loadAssets(
        threadId: String,
        assetType: String?,
    ): Result<FastWorkspaceAssets> = fastResult(
        endpoint = "Fast Workspace assets",
    ) {
        // A null assetType is forwarded unchanged to getAssets.
        api.getAssets(threadId, assetType)
            .toDomain(requestedThreadId = threadId, origin = origin)
    }.toFastAgentFailureResult()

    override suspend fun loadState(threadId: String): Result<FastWorkspaceState> =
        fastResult("Fast Workspace state") {
            api.getState(threadId)
                .toDomain(requestedThreadId = threadId)
        }
            .toFastAgentFailureResult()
}
