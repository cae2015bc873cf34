/*
 * Presents a reference generation operation as a FastReferenceEditState, labelled by the
 * operation's target ref id.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationOperation

data class Polling(
    val operation: FastReferenceGenerationOperation,
    val targetLocked: Boolean
) : FastReferenceEditState {
    private val targetRefId = operation.targetRefId

    override val label = targetRefId

    /**
     * Selection follows targetLocked alone, not the operation.
     */
    override val isSelected: Boolean = targetLocked
}
