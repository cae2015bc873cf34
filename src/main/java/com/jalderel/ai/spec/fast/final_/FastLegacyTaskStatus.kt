/*
 * Wraps a raw integer task status in an inline value class. It derives a FastLegacyTaskPhase from
 * that integer on every read, and isKnown reports whether the phase is anything but UNKNOWN.
 */
package com.jalderel.ai.spec.fast.final_

@JvmInline
value class FastLegacyTaskStatus(
    val rawValue: Int,
) {
    val phase: FastLegacyTaskPhase
        get() = when (rawValue) {
            0 -> FastLegacyTaskPhase.PENDING_TRANSCRIPTION
            1 -> FastLegacyTaskPhase.TRANSCRIBING
            10 -> FastLegacyTaskPhase.TRANSCRIPTION_SUCCEEDED
            -11 -> FastLegacyTaskPhase.TRANSCRIPTION_FAILED
            20 -> FastLegacyTaskPhase.PENDING_CAPTION_RENDER
            21 -> FastLegacyTaskPhase.RENDERING_CAPTIONS
            100 -> FastLegacyTaskPhase.RENDER_SUCCEEDED
            // Render failure is 101, but transcription failure is -11, so a code of 11 falls
            // through to UNKNOWN.
            101 -> FastLegacyTaskPhase.RENDER_FAILED
            else -> FastLegacyTaskPhase.UNKNOWN
        }

    val isKnown: Boolean
        get() = phase != FastLegacyTaskPhase.UNKNOWN
}
