/*
 * Immutable record of a failed source, keyed by identity and generation.
 */
package com.jalderel.ai.ui.widgets.music

internal data class FailedSourceState(
    val sourceIdentity: String,
    val generation: Long,
) : PickerMarker {
    /**
     * Prints with the short "Failed" label instead of the class name.
     */
    override fun toString(): String = "Failed(sourceIdentity=$sourceIdentity, generation=$generation)"
}
