/*
 * Reference edit state while a submit is pending, labeled by the target ref id and always reported
 * as selected.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class Submitting(
    val targetRefId: String,
    val idempotencyKey: String,
) : FastReferenceEditState {
    override val label: String get() = targetRefId

    override val isSelected: Boolean
        get() = true
}
