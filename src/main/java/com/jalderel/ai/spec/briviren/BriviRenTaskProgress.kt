package com.jalderel.ai.spec.briviren

/**
 * Progress snapshot of a task.
 */
data class BriviRenTaskProgress(
    val sourceTotal: Int = 0,
    val sourceCompleted: Int = 0,
    val lipSyncTotal: Int = 0,
    val lipSyncCompleted: Int = 0,
)
