/*
 * Derives a render identity by hashing the config's canonical JSON with SHA-256, so equal
 * canonical JSON always yields the same identity.
 */
package com.jalderel.ai.spec.fast.final_

import java.security.MessageDigest

object FastRenderIdentityCalculator {
    fun identityOf(config: FastJsonValue): FastRenderIdentity = FastRenderIdentity(sha256(config.canonicalJson()))

    internal fun sha256(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        // Masking with 0xff turns a signed byte into 0..255, so -1 becomes "ff", and 32 bytes give
        // 64 hex characters.
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }
}
