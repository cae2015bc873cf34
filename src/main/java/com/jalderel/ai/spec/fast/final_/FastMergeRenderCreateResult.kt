/*
 * Result of creating a render, holding only a nullable recordId.
 */
package com.jalderel.ai.spec.fast.final_

data class FastMergeRenderCreateResult(
    val recordId: Long?,
)
