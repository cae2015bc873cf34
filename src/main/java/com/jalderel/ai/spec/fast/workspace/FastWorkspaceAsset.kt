/*
 * Holds one workspace asset's typed fields alongside its raw JSON; only musicAnalysis and
 * mediaOrigin default to null when omitted.
 */
package com.jalderel.ai.spec.fast.workspace

import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.music.MusicAnalysisNormalized

data class FastWorkspaceAsset(
    val id: String,
    val type: String,
    val flowIndex: String?,
    val version: Int?,
    val isLatest: Boolean?,
    val previewUrl: String?,
    val createdAt: String?,
    val payload: FastRawJson?,
    val raw: FastRawJson,
    val musicAnalysis: MusicAnalysisNormalized? = null,
    val mediaOrigin: String? = null
)
