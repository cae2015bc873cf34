/*
 * Holds one video segment's prompts, image URLs, timing, task status, output URLs and error
 * fields.
 */
package com.jalderel.ai.spec.agent

/**
 * Every property is nullable and defaults to null, so callers may set any subset by name.
 */
data class VideoSegmentItem(
    val id: String? = null,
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
    val errorCode: String? = null,
    val errorMessage: String? = null,
)
