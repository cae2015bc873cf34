package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastMergeRenderTaskDetail
import com.jalderel.ai.spec.fast.final_.FastRenderedMp4

/** What one render-state load found: the latest task detail, it as a rendered MP4, and whether it is committed, still processing, or the query failed. */
internal data class FastFinalRenderLoadResult(
    val latest: FastMergeRenderTaskDetail?,
    val rendered: FastRenderedMp4?,
    val committed: Boolean,
    val isProcessing: Boolean,
    val queryFailed: Boolean,
)
