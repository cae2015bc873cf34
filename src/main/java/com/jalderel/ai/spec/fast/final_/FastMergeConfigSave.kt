/*
 * Request to save style JSON for a referenceId, with flowIndex optional.
 */
package com.jalderel.ai.spec.fast.final_

data class FastMergeConfigSave(
    val referenceId: String,
    val flowIndex: String? = null,
    val styleConfigJson: String,
)
