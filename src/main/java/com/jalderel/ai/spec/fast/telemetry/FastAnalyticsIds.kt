package com.jalderel.ai.spec.fast.telemetry

import java.security.MessageDigest

internal object FastAnalyticsIds {
    // SHA-256 hex digest of the trimmed id, cut to its first 16 hex characters.
    fun threadHash(threadId: String): String? {
        // Blank or whitespace-only ids return null, so no hash is computed.
        val normalized = threadId.trim().takeIf { it.isNotEmpty() } ?: return null
        val digest = MessageDigest.getInstance("SHA-256").digest(normalized.toByteArray(Charsets.UTF_8))
        // Each byte becomes two hex digits, so 16 characters cover the first 8 digest bytes.
        return digest.joinToString(separator = "") { "%02x".format(it) }.take(16)
    }
}
