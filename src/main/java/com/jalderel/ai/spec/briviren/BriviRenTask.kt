/*
 * Holds one immutable snapshot of a generation task: its status, progress, result media URLs and
 * an optional error. As a data class, copy can derive changed snapshots.
 */
package com.jalderel.ai.spec.briviren

/**
 * The fields from title onward default to null, so callers may omit them, while every earlier
 * field must be passed.
 */
data class BriviRenTask(
    val taskId: String,
    val flowUuid: String,
    val runId: String,
    val currentRunId: String?,
    val status: BriviRenTaskStatus,
    val stage: String?,
    val message: String?,
    val attempt: Int,
    val estimatedCredits: Int?,
    val generationMode: BriviRenGenerationMode?,
    val progress: BriviRenTaskProgress,
    val imageUrls: List<String>,
    val audioUrl: String?,
    val finalVideoUrl: String?,
    val error: BriviRenTaskError?,
    val title: String? = null,
    val musicName: String? = null,
    val musicArtist: String? = null,
    val durationLabel: String? = null,
    val sceneLabel: String? = null,
    val resolutionLabel: String? = null,
    val aspectRatio: String? = null,
    val coverUrl: String? = null,
    val feature: BriviRenFeature? = null
)
