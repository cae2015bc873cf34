/*
 * Render request carrying style JSON for a referenceId, plus an optional flowIndex and watermark
 * flag.
 */
package com.jalderel.ai.spec.fast.final_

data class FastMergeRenderCreate(
    val referenceId: String,
    val flowIndex: String? = null,
    val styleConfigJson: String,
    val watermark: Boolean? = null,
)
