package com.jalderel.ai.feature.create.fast.workspace

import kotlinx.serialization.json.JsonObject

/**
 * Either URL may be null. The summary is always present.
 */
internal data class FastWorkspaceReferenceImageSummary(
  val summary: JsonObject,
  val imageUrl: String?,
  val thumbnailUrl: String?,
)

/** The reference image summary under the names the asset mapper and feedback builder use. */
internal typealias ReferenceImageSummary = FastWorkspaceReferenceImageSummary
internal typealias WorkspaceAssetImage = FastWorkspaceReferenceImageSummary
