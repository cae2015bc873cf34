package com.jalderel.ai.feature.create.fast.final_

/** What the final preview plays: nothing, the raw clips, or a rendered MP4 (current or stale). */
enum class FastFinalPreviewSource { NONE, RAW, RENDERED_CURRENT, RENDERED_STALE }

typealias FastFinalSourceKind = FastFinalPreviewSource
typealias RenderStatus = FastFinalPreviewSource
