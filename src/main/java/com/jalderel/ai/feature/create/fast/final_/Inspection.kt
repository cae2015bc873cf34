package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastMergeRenderTaskDetail
import com.jalderel.ai.spec.fast.final_.FastRenderedMp4

/**
 * Groups the result of one inspection: a task detail and a candidate MP4, either possibly null,
 * plus three status flags.
 */
data class Inspection(
    val detail: FastMergeRenderTaskDetail?,
    val candidate: FastRenderedMp4?,
    val isUsableForCurrent: Boolean,
    val isProcessingForCurrent: Boolean,
    val queryFailed: Boolean
)
