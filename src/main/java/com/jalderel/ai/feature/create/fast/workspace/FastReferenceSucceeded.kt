/*
 * Wraps a reference generation operation as an edit state whose label is the operation's
 * targetRefId and which never reports itself as selected.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationOperation

data class FastReferenceSucceeded(
    val operation: FastReferenceGenerationOperation
) : FastReferenceEditState {
    override val label: String = operation.targetRefId
    override val isSelected: Boolean = false

    override fun toString(): String = "Succeeded(operation=$operation)"
}
