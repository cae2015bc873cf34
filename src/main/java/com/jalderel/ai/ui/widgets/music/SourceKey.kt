package com.jalderel.ai.ui.widgets.music

/**
 * Identifies a waveform source by its fingerprint and identity.
 */
data class SourceKey(
    val fingerprint: String,
    val identity: String,
)
