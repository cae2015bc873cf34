/*
 * Plain data holder for an asset definition, with nullable metadata fields and two JSON objects.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.json.JsonObject

data class FastReplayAssetDefinitionDto(
    val assetId: String,
    val assetType: String,
    val version: Int,
    val createdAt: String?,
    val previewUrl: String?,
    val totalSlots: Int?,
    val payload: JsonObject,
    val raw: JsonObject,
)
