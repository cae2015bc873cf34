/*
 * Describes one previewed task: title, subtitle, status, optional cover and progress.
 */
package com.jalderel.ai.feature.profile

data class TaskPreviewItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val status: TaskPreviewStatus,
    val coverUrl: String?,
    val progress: Int,
)
