/*
 * Immutable value for one dance direction card; only id, index and sectionLabel are never null.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastDanceDirectionCard(
    val id: String,
    val index: Int,
    val sectionLabel: String,
    val timing: String?,
    val title: String?,
    val subjectImageUrl: String?,
    val camera: CameraVisual?,
    val performanceCue: String?,
    val musicPayoff: String?
)
