/*
 * Holds a platform's settings decoded from JSON, where every missing field defaults to null.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The icon is kept as a raw JsonElement, so any JSON shape decodes into it.
 */
@Serializable
data class FastMusicPlatformConfigDto(
    val platform: String? = null,
    val desc: String? = null,
    val available: Int? = null,
    val icon: JsonElement? = null
)
