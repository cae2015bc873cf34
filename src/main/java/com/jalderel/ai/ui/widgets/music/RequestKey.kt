/*
 * Identifies a waveform request; equality compares location, identity and generation.
 */
package com.jalderel.ai.ui.widgets.music

internal data class RequestKey(
    val sourceLocation: String,
    val sourceIdentity: String,
    val generation: Long,
)
