/*
 * Bundles style prompt text with an optional fidelity contract and an optional last review
 * context.
 */
package com.jalderel.ai.spec.agent.preview

data class StyleFrameworkData(
    val artisticFramework: String,
    val commonStyleBlock: String,
    val userPromptPrefix: String,
    val referenceFidelityContract: ReferenceFidelityContract?,
    val lastReviewContext: LastReviewContext?,
)
