package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey

/**
 * Data-class equality compares both scope and recordId, so two keys match only when both are
 * equal.
 */
data class RenderRecordKey(
    val scope: FastRenderScopeKey,
    val recordId: Long
)
