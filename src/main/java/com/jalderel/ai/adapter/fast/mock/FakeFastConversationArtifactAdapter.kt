package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.artifact.FastConversationArtifactRegistration
import com.jalderel.ai.spec.fast.artifact.FastConversationArtifactResult
import com.jalderel.ai.spec.fast.artifact.FastConversationArtifactService
import com.jalderel.ai.spec.fast.common.FastRawJson

class FakeFastConversationArtifactAdapter : FastConversationArtifactService {
    /**
     * Ids run 1..n in input order, so three artifacts give [1, 2, 3]. An empty registration gives
     * savedCount 0 and no ids. userAssetSyncedCount is always 0.
     */
    override suspend fun register(registration: FastConversationArtifactRegistration): Result<FastConversationArtifactResult> =
        Result.success(
            FastConversationArtifactResult(
                savedCount = registration.artifacts.size,
                userAssetSyncedCount = 0,
                artifactIds = registration.artifacts.indices.map { index -> (index + 1).toLong() },
                raw = FastRawJson("{}"),
            ),
        )
}
