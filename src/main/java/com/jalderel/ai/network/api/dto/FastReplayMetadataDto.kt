/*
 * Holds a replay's optional title, aspect ratio and locale, plus the raw JSON object.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.json.JsonObject

data class FastReplayMetadataDto(
    val title: String?,
    val aspectRatio: String?,
    val locale: String?,
    val raw: JsonObject,
)
