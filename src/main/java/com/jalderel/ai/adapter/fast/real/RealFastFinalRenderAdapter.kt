package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.dto.FastFinalBackendEnvelopeDto

/**
 * Throws when the envelope is not accepted, or is accepted but carries no data.
 */
internal fun <T> FastFinalBackendEnvelopeDto<T>.requiredData(endpoint: String): T =
    requireAccepted(endpoint).let {
        data ?: throw AppError.Server(
            code = code.toString(),
            message = "$endpoint returned no data",
        )
    }

internal fun <T> FastFinalBackendEnvelopeDto<T>.optionalData(endpoint: String): T? =
    requireAccepted(endpoint).let { data }

/**
 * Needs code -1 and a case-insensitive match in msg or message; null text counts as empty.
 */
internal fun <T> FastFinalBackendEnvelopeDto<T>.isTaskNotFound(): Boolean =
    code == -1 && listOf(msg, message).any { it.orEmpty().contains("Task not found", ignoreCase = true) }

internal fun <T> FastFinalBackendEnvelopeDto<T>.requireAccepted(endpoint: String) {
    if (isAccepted()) return
    throw AppError.Server(
        code = code.toString(),
        message = "$endpoint: $resolvedErrorMessage",
    )
}
