/*
 * Defines the closed set of states an AI task can be in, so a when over TaskStatus is exhaustive
 * without an else branch.
 */
package com.jalderel.ai.spec.ai

/**
 * AI 任务状态;各变体显式携带 taskId 以便关联。
 */
public sealed class TaskStatus {
    public data class Queued(val taskId: String, val createdAt: Long) : TaskStatus()
    public data class Running(val taskId: String, val progress: Int, val message: String?) : TaskStatus()
    public data class Completed(val taskId: String, val resultUrl: String, val thumbnailUrl: String?) : TaskStatus()
    public data class Failed(val taskId: String, val error: String, val canRetry: Boolean) : TaskStatus()
    public data class Retrying(val taskId: String, val attempt: Int) : TaskStatus()
    /**
     * Idle is the only state with no taskId or other data.
     */
    public data object Idle : TaskStatus()
}
