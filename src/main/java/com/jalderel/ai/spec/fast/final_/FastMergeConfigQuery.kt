/*
 * Selects a merge config by referenceId, with flowIndex optional and null by default.
 */
package com.jalderel.ai.spec.fast.final_

data class FastMergeConfigQuery(
    val referenceId: String,
    val flowIndex: String? = null,
)
