/*
 * Serializable request body holding reference ids, a prompt and a version number.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FastReferenceGenerationRequestDto(
    @SerialName("ref_ids")
    val refIds: List<String>,
    val prompt: String,
    val version: Int,
)
