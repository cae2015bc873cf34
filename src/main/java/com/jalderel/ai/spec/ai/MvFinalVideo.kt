/*
 * Immutable video record; thumbnailUrl is its only nullable field, and no field has a default.
 */
package com.jalderel.ai.spec.ai

data class MvFinalVideo(
    val id: String,
    val videoUrl: String,
    val thumbnailUrl: String?,
    val durationMs: Long,
    val resolution: String,
    val aspectRatio: String,
)
