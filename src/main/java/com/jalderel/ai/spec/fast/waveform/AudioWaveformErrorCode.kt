/*
 * Categories of waveform failure, carried in AudioWaveformException.code.
 */
package com.jalderel.ai.spec.fast.waveform

enum class AudioWaveformErrorCode {
    INVALID_SOURCE,
    SOURCE_UNAVAILABLE,
    SOURCE_TOO_LARGE,
    NO_AUDIO_TRACK,
    UNSUPPORTED_PCM_ENCODING,
    DECODE_FAILED,
    CACHE_IO,
}
