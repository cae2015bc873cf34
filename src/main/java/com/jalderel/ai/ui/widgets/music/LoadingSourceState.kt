/*
 * Immutable record of a loading source, keyed by identity and generation.
 */
package com.jalderel.ai.ui.widgets.music

internal data class LoadingSourceState(
    val sourceIdentity: String,
    val generation: Long,
) : PickerMarker {
    /**
     * Prints with the short "Loading" label instead of the class name.
     */
    override fun toString(): String = "Loading(sourceIdentity=$sourceIdentity, generation=$generation)"
}
