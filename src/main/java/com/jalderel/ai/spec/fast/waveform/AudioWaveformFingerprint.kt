/*
 * Hashes the UTF-8 stable identity, or location when identity is null, with SHA-256; each byte
 * becomes two lowercase hex digits, giving the 64-character form AudioWaveformResult requires.
 */
package com.jalderel.ai.spec.fast.waveform

import java.security.MessageDigest
import kotlin.text.Charsets

object AudioWaveformFingerprint {
    fun calculate(source: AudioWaveformSource): String {
        val identity = source.stableIdentity ?: source.location
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(identity.toByteArray(Charsets.UTF_8))
        return digest.joinToString(separator = "") { byte ->
            byte.toInt().and(0xff).toString(16).padStart(2, '0')
        }
    }
}
