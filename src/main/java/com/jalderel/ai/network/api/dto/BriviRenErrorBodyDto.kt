/*
 * Holds an error response body decoded with kotlinx.serialization.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Every field has a default, so absent keys still decode, and error accepts any JSON shape.
 */
@Serializable
data class BriviRenErrorBodyDto(
    val ok: Boolean = false,
    val error: JsonElement? = null,
    val message: String? = null,
    val code: String? = null,
)
