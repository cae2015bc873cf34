/*
 * Bundles workspace assets with raw JSON; finalVersions defaults to empty, but the nullable
 * threadId and nextCursor must still be passed.
 */
package com.jalderel.ai.spec.fast.workspace

import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.final_.FastFinalAssetVersion

data class FastWorkspaceAssets(
    val threadId: String?,
    val assets: List<FastWorkspaceAsset>,
    val finalVersions: List<FastFinalAssetVersion> = emptyList(),
    val nextCursor: String?,
    val raw: FastRawJson
)
