/*
 * Maps a requested level to a fixed value, creates KeyFactory instances and looks up MvResolution
 * entries by their value string. It holds no state, so every instance behaves the same.
 */
package com.jalderel.ai.util.media

import com.jalderel.ai.feature.create.mvagent.MvResolution
import e2.a0_2
import e2.f0_2
import e2.l_2
import e2.o_2
import j9.k_2
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.Provider
import p3.d_2

class MediaCodecAdapter : o_2, k_2, d_2 {
    /**
     * Only 7 maps to 6; every other input, including 6, maps to 3.
     */
    fun resolveLevel(requestLevel: Int): Int {
        return if (requestLevel == 7) 6 else 3
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun b(algorithm: String, provider: Provider?): Any {
        if (provider == null) {
            return KeyFactory.getInstance(algorithm)
        }
        return KeyFactory.getInstance(algorithm, provider)
    }

    companion object {
        @JvmStatic
        fun findByValue(
            value: String,
        ): MvResolution? {
            // Returns the first entry in declaration order whose value equals the string exactly,
            // or null when none does.
            return MvResolution.entries.firstOrNull { it.value == value }
        }
    }

    override fun j() {
    }

    override fun f(
        hero: Int,
        mediaSource: Any?,
    ) {
    }

    override fun g(
        status: a0_2?,
    ) {
    }

    override fun q(
        hero: Int,
        mediaSource: Int,
    ): f0_2 {
        return l_2()
    }
}
