/*
 * One preview card's position and section label, plus optional timing, video, cover and status.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastDancePreviewCard(
    val id: String,
    val index: Int,
    val sectionLabel: String,
    val timing: String?,
    val videoUrl: String?,
    val coverUrl: String?,
    val status: String?,
)
