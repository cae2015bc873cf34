/*
 * Describes one dance video prompt by id and index, with every other field nullable.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastDanceVideoPrompt(
    val id: String,
    val index: Int,
    val sourceSplitId: String?,
    val title: String?,
    val cameraArc: String?,
    val durationSeconds: Double?,
    val promptText: String?,
)
