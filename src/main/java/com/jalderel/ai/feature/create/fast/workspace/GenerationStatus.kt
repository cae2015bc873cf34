package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.R

/** Status of a workspace section; FastWorkspaceKt ranks merges by this declaration order. */
enum class GenerationStatus {
    READY,
    LOADING,
    RUNNING,
    PENDING_REVIEW,
    FAILED,
    EMPTY,
}

/** The status under the name the movement list compares with. */
typealias EmptyStateMessage = GenerationStatus

/** The line shown for a section that has no content yet: running, failed or empty. */
fun GenerationStatus.textResId(): Int = when (this) {
    GenerationStatus.LOADING, GenerationStatus.RUNNING, GenerationStatus.PENDING_REVIEW -> R.string.fast_workspace_status_running
    GenerationStatus.FAILED -> R.string.fast_workspace_status_failed
    else -> R.string.fast_workspace_status_empty
}

fun GenerationStatus.messageRes(): Int = textResId()

val GenerationStatus.label: Int get() = textResId()
