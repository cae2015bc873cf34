/*
 * Identifies a merge-render task detail; only referenceId is required.
 */
package com.jalderel.ai.spec.fast.final_

data class FastMergeRenderTaskDetailQuery(
    val referenceId: String,
    val recordId: Long? = null,
    val flowIndex: String? = null,
)
