/*
 * Serializable holder for an upload-start reply: object key, upload URL, optional headers, context
 * URL and expiry.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON that omits a key still decodes.
 */
@Serializable
data class ContextUploadInitRespDto(
    val objectKey: String = "",
    val uploadUrl: String = "",
    val uploadHeaders: Map<String, String>? = null,
    val contextUrl: String? = null,
    val expireAt: Long? = null,
)
