/*
 * Plain data holder for one indexed item; every field except id and index may be null.
 */
package com.jalderel.ai.feature.create.fast.workspace

internal data class FastDanceGrid(
    val id: String,
    val index: Int,
    val sourceSplitId: String?,
    val title: String?,
    val imageUrl: String?,
    val startSeconds: Double?,
    val endSeconds: Double?,
    val durationSeconds: Double?,
    val status: String?,
    val treatment: String?,
)
