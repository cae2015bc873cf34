/*
 * A music segment whose id, order and start seconds are required, while the label, end, duration
 * and raw JSON may each be null.
 */
package com.jalderel.ai.spec.fast.music

import com.jalderel.ai.spec.fast.common.FastRawJson

data class MusicSegmentNormalized(
    val id: String,
    val label: String?,
    val order: Int,
    val startSeconds: Double,
    val endSeconds: Double?,
    val durationSeconds: Double?,
    val raw: FastRawJson?,
)
