/*
 * One task shown on a card. The secondary constructor builds a "Retrying…" MV Agent entry with an
 * empty name, zero progress and no URLs, keeping only the id, status and timestamps.
 */
package com.jalderel.ai.ui.widgets.task

data class TaskItem(
    val taskId: String,
    val name: String,
    val createType: String,
    val mode: String?,
    val status: String,
    val progress: Int,
    val message: String?,
    val resultUrl: String?,
    val thumbnailUrl: String?,
    val createdAt: Long,
    val updatedAt: Long,
    val agentScheme: String? = null,
    val ext: String? = null
)
{
    constructor(
        createdAt: Long,
        taskId: String,
        status: String,
        updatedAt: Long
    ) : this(taskId, "", "MV Agent", "v1", status, 0, "Retrying…", null, null, createdAt, updatedAt)
}
