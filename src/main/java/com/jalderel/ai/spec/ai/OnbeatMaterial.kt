/*
 * Holds one media item linked to a segment by segmentId; the visual and cover URLs may be null.
 */
package com.jalderel.ai.spec.ai

data class OnbeatMaterial(
    val id: String,
    val segmentId: String,
    val visualUrl: String?,
    val coverUrl: String? = null,
    val durationMs: Long,
    val status: OnbeatMaterialStatus,
)
