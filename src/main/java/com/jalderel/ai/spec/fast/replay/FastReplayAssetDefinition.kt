/*
 * Pairs a workspace asset with an optional slot count, its final versions and raw JSON, as held in
 * a replay's assets map.
 */
package com.jalderel.ai.spec.fast.replay

import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.final_.FastFinalAssetVersion
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset

data class FastReplayAssetDefinition(
    val asset: FastWorkspaceAsset,
    val totalSlots: Int?,
    val finalVersions: List<FastFinalAssetVersion>,
    val raw: FastRawJson,
)
