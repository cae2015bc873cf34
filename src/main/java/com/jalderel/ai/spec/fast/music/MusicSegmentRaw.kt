/*
 * Holds one segment's values as plain nullable properties with no logic, and every property
 * defaults to null, so an instance can be built from any subset of values.
 */
package com.jalderel.ai.spec.fast.music

import com.jalderel.ai.spec.fast.common.FastRawJson

data class MusicSegmentRaw(
    val segmentId: String? = null,
    val id: String? = null,
    val order: Int? = null,
    val segmentLabel: String? = null,
    val label: String? = null,
    val name: String? = null,
    val startTime: Double? = null,
    val startS: Double? = null,
    val startSeconds: Double? = null,
    val endTime: Double? = null,
    val endS: Double? = null,
    val endSeconds: Double? = null,
    val durationSecondsSnake: Double? = null,
    val durationS: Double? = null,
    val durationSecondsCamel: Double? = null,
    val raw: FastRawJson? = null,
)
