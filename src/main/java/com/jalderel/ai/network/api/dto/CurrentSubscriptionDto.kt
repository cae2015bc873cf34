/*
 * Holds one subscription decoded by kotlinx.serialization; any absent key falls back to its
 * default of an empty string, false or null.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The start and expiry times stay raw JsonElement values, so the JSON can hold them as numbers or
 * strings without failing decoding.
 */
@Serializable
data class CurrentSubscriptionDto(
    val provider: String = "",
    val productId: String? = null,
    val storeProductId: String? = null,
    val status: String = "",
    val active: Boolean = false,
    val startTimeMs: JsonElement? = null,
    val expiresTimeMs: JsonElement? = null,
)
