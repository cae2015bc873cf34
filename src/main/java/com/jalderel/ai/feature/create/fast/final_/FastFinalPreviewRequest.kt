package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey
import com.jalderel.ai.spec.fast.final_.FastRenderedMp4

/** What the final preview screen was opened for: the thread and flow, its render scope, rendered MP4s already known and an asset preview. */
data class FastFinalPreviewRequest(
    val threadId: String,
    val flowIndex: String?,
    val renderScope: FastRenderScopeKey?,
    val renderedCandidates: List<FastRenderedMp4>,
    val assetRenderedPreview: FastFinalAssetRenderedPreview?,
)

/** Which player the final preview shows: none, the raw clips with their music, or a rendered MP4. */
enum class PreviewPlayerSource { NONE, RAW, RENDERED }

/** The player source under the name the final preview presenter uses. */
typealias FastFinalPlaybackSource = PreviewPlayerSource
