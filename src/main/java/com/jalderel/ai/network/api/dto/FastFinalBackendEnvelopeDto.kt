/*
 * Generic serializable response wrapper holding a status code, two optional message fields and an
 * optional typed payload.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.Serializable

@Serializable
data class FastFinalBackendEnvelopeDto<T>(
    val code: Int,
    val msg: String? = null,
    val message: String? = null,
    val data: T? = null,
) {
    /**
     * Takes msg, else message, skipping null or empty values; uses the fixed fallback text when
     * both are blank.
     */
    val resolvedErrorMessage: String
        get() = listOf(msg, message).firstOrNull { !it.isNullOrEmpty() } ?: "Request failed"

    /** Backend success can surface as `0` or `200`. */
    val isAccepted: Boolean
        get() = code == 0 || code == 200
}
