package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationOperation

/**
 * State of a reference image edit: idle, submitting, polling, then succeeded, conflicting, failed
 * or paused. [label] is the target reference id (none while idle); [isSelected] tells whether the
 * target is locked for editing.
 */
sealed interface FastReferenceEditState {
    val label: String?
    val isSelected: Boolean
}

/** The edit state under the name the edit controller uses. */
typealias PickerState = FastReferenceEditState

/** The edit mode under the names the edit actions use. */
typealias ImageEditTarget = GenerationMode
typealias FastWorkspaceEditMethod = GenerationMode

/** The target reference id of the state, null while idle. */
fun FastReferenceEditState.targetId(): String? = label

val FastReferenceEditState.selected: Boolean get() = isSelected

object FastReferenceEditIdle : FastReferenceEditState {
    override val label: String? get() = null
    override val isSelected: Boolean get() = false
    override fun toString(): String = "Idle"
}

data class ReferenceConflict(
    val operation: FastReferenceGenerationOperation,
) : FastReferenceEditState {
    override val label: String get() = operation.targetRefId
    override val isSelected: Boolean get() = false
}

/** A failed edit; [canRetry] offers the same edit again. */
data class WorkspaceFailedState(
    val targetRefId: String,
    val message: String,
    val canRetry: Boolean,
) : FastReferenceEditState {
    override val label: String get() = targetRefId
    override val isSelected: Boolean get() = false
}
