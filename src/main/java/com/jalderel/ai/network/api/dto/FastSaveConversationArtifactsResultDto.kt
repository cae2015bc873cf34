/*
 * Carries the parsed save counts and artifact ids with their raw data object.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.json.JsonObject

data class FastSaveConversationArtifactsResultDto(
    val savedCount: Int,
    val userAssetSyncedCount: Int,
    val artifactIds: List<Long>,
    val raw: JsonObject,
)
