/*
 * Serializable media presign request body; two fields use snake_case JSON names, and size_bytes
 * defaults to null.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FastAgentMediaPresignRequestDto(
    val filename: String,
    @SerialName("content_type") val contentType: String,
    @SerialName("size_bytes") val sizeBytes: Long? = null,
)
