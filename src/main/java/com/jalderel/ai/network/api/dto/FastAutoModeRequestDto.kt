/*
 * A serializable request body whose single enabled flag is sent under the JSON key enabled.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastAutoModeRequestDto(
    val enabled: Boolean,
)
