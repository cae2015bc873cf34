/*
 * Outcome of a registration: saved and synced counts, artifact ids, raw JSON.
 */
package com.jalderel.ai.spec.fast.artifact

import com.jalderel.ai.spec.fast.common.FastRawJson

data class FastConversationArtifactResult(
    val savedCount: Int,
    val userAssetSyncedCount: Int,
    val artifactIds: List<Long>,
    val raw: FastRawJson,
)
