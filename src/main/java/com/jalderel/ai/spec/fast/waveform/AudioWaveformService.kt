/*
 * Generates waveforms and manages their cache; fingerprint defaults to AudioWaveformFingerprint,
 * and generate reports failures as AudioWaveformException.
 */
package com.jalderel.ai.spec.fast.waveform

import kotlin.jvm.Throws

interface AudioWaveformService {
    fun fingerprint(source: AudioWaveformSource): String = AudioWaveformFingerprint.calculate(source)

    @Throws(AudioWaveformException::class)
    suspend fun generate(source: AudioWaveformSource): AudioWaveformResult
    suspend fun evict(source: AudioWaveformSource)
    suspend fun clearCache()
}
