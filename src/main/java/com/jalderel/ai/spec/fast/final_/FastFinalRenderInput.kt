/*
 * Pairs a render style config with a nullable watermark flag.
 */
package com.jalderel.ai.spec.fast.final_

data class FastFinalRenderInput(
    val config: FastRenderStyleConfig,
    val watermark: Boolean?,
)
