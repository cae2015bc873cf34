/*
 * Carries one merge config record with every field nullable; styleConfigJson defaults to
 * styleConfig's rawJson, so a null styleConfig leaves it null.
 */
package com.jalderel.ai.spec.fast.final_

data class FastMergeConfig(
    val recordId: Long?,
    val referenceId: String?,
    val businessType: Int?,
    val flowIndex: String?,
    val styleConfig: FastRenderStyleConfig?,
    val isCurrent: Boolean?,
    val createTime: String?,
    val updateTime: String?,
    val styleConfigJson: String? = styleConfig?.rawJson,
)
