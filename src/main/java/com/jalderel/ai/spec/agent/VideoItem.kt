/*
 * Immutable value holding one video entry with its prompt, status, optional error texts and timing
 * values.
 */
package com.jalderel.ai.spec.agent

/**
 * Only id, videoUrl, prompt and status must be given; mergeComplete defaults to false and every
 * other field defaults to null.
 */
data class VideoItem(
    val id: String,
    val videoUrl: String,
    val prompt: String,
    val status: String,
    val errorMessageV2: String? = null,
    val rawErrorMessage: String? = null,
    val isSelected: Boolean? = null,
    val coverUrl: String? = null,
    val duration: Double? = null,
    val expectedDuration: Double? = null,
    val startTime: Double? = null,
    val endTime: Double? = null,
    val mergeComplete: Boolean = false
)
