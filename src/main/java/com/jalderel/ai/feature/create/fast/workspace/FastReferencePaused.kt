/*
 * Edit state for a paused reference generation; its label is the operation's target ref id.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationOperation

internal data class FastReferencePaused(
    val operation: FastReferenceGenerationOperation,
    val message: String,
) : FastReferenceEditState {
    val targetRefId: String = operation.targetRefId
    val paused: Boolean = true
    override val label: String get() = targetRefId
    /**
     * Always true, because paused is fixed at true.
     */
    override val isSelected: Boolean get() = paused

    override fun toString(): String = "Paused(operation=$operation, message=$message)"
}
