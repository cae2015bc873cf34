/*
 * Bundles a shot's JSON summary with its id, optional phase id and media URLs.
 */
package com.jalderel.ai.feature.create.fast.workspace

import kotlinx.serialization.json.JsonObject

internal data class FastWorkspaceShotSummary(
    val summary: JsonObject,
    val id: String,
    val phaseId: String?,
    val videoUrl: String?,
    val coverUrl: String?,
)
