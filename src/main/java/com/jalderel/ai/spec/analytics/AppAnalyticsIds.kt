/*
 * Turns a user ID into a shortened SHA-256 hex digest, and returns null for null input or input
 * that is blank after trimming.
 */
package com.jalderel.ai.spec.analytics

import java.security.MessageDigest

object AppAnalyticsIds {
    fun userHash(userId: String?): String? = hash(userId)

    private fun hash(value: String?): String? {
        val normalized = value?.trim().orEmpty()
        if (normalized.isEmpty()) return null
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(normalized.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, 64 in all, and take(32) keeps the first 32
        // of them.
        return digest.joinToString(separator = "") { byte -> "%02x".format(byte) }.take(32)
    }
}
