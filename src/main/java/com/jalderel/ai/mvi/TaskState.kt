/*
 * Represents a task as one of a closed set of states; every state except Idle carries a taskId,
 * and because the class is sealed a when over it can cover all cases without an else branch.
 */
package com.jalderel.ai.mvi

// ─────────────────────────────────────────────────────────────────────────────────
// 任务状态
// ─────────────────────────────────────────────────────────────────────────────────

sealed class TaskState {
    data object Idle : TaskState()
    data class Queued(
        val taskId: String,
        val createdAt: Long
    ) : TaskState()
    data class Running(
        val taskId: String,
        val progress: Int,
        val message: String?
    ) : TaskState()
    data class Retrying(
        val taskId: String,
        val attempt: Int
    ) : TaskState()
    data class Failed(
        val taskId: String,
        val error: String,
        val canRetry: Boolean
    ) : TaskState()
    /**
     * Only this state carries the result URL, and thumbnailUrl may be null.
     */
    data class Completed(
        val taskId: String,
        val resultUrl: String,
        val thumbnailUrl: String?
    ) : TaskState()
}
