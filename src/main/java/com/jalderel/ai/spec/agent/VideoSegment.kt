/*
 * Immutable value describing one video segment: its prompts, image URLs, timing, task status and
 * result URLs.
 */
package com.jalderel.ai.spec.agent

/**
 * Only id is required; every other field is nullable and defaults to null, so readers must handle
 * absent values.
 */
data class VideoSegment(
    val id: String,
    val transitionId: Int? = null,
    val serialNo: String? = null,
    val positivePrompt: String? = null,
    val negativePrompt: String? = null,
    val imageUrls: List<String>? = null,
    val startTime: Double? = null,
    val endTime: Double? = null,
    val expectedDuration: Double? = null,
    val taskStatus: String? = null,
    val coverUrl: String? = null,
    val videoUrl: String? = null,
    val lipsync: Boolean? = null
)
