/*
 * Value for one dance clip: id and index, optional title, video and cover URLs, timing in seconds,
 * status and prompts.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastDanceClip(
    val id: String,
    val index: Int,
    val title: String?,
    val videoUrl: String?,
    val coverUrl: String?,
    val startSeconds: Double?,
    val endSeconds: Double?,
    val durationSeconds: Double?,
    val status: String?,
    val prompt: String?,
    val negativePrompt: String?
)
