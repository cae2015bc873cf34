/*
 * Names each stage of transcription and caption rendering, with UNKNOWN for any unmapped status.
 */
package com.jalderel.ai.spec.fast.final_

enum class FastLegacyTaskPhase {
    PENDING_TRANSCRIPTION,
    TRANSCRIBING,
    TRANSCRIPTION_SUCCEEDED,
    TRANSCRIPTION_FAILED,
    PENDING_CAPTION_RENDER,
    RENDERING_CAPTIONS,
    RENDER_SUCCEEDED,
    RENDER_FAILED,
    UNKNOWN,
}
