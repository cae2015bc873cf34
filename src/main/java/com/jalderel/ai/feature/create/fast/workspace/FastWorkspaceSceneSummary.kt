/*
 * Pairs a JSON summary object with required id plus nullable scene, phase, frame and image fields.
 */
package com.jalderel.ai.feature.create.fast.workspace

import kotlinx.serialization.json.JsonObject

data class FastWorkspaceSceneSummary(
    val summary: JsonObject,
    val id: String,
    val sceneId: String?,
    val phaseId: String?,
    val frameId: String?,
    val imageUrl: String?,
    val thumbnailUrl: String?,
    val gridImageUrl: String?
)
