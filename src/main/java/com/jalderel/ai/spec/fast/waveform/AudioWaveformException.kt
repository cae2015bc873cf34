/*
 * Failure raised by waveform generation, tagging its message and optional cause with an error
 * code.
 */
package com.jalderel.ai.spec.fast.waveform

class AudioWaveformException(
    val code: AudioWaveformErrorCode,
    message: String,
    cause: Throwable? = null,
) : Exception(message, cause)
