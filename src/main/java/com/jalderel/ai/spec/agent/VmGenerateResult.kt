/*
 * Holds a generation result: id, status, optional video URL, duration as text, and a non-null list
 * of music detail rows.
 */
package com.jalderel.ai.spec.agent

data class VmGenerateResult(
    val id: Long,
    val status: Int,
    val videoUrl: String?,
    val videoDurationMs: String?,
    val musicDetails: List<VmMusicDetail>,
)
