/*
 * Immutable video record tied to a workId; thumbnailUrl is its only nullable field.
 */
package com.jalderel.ai.spec.ai

data class OnbeatFinal(
    val workId: String,
    val videoUrl: String,
    val thumbnailUrl: String?,
    val durationMs: Long,
    val resolution: String,
    val aspectRatio: String,
)
