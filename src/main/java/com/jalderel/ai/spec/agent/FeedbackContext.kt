/*
 * Locates feedback on one item within a step, carrying a FeedbackContextLayer chain that is empty
 * by default.
 */
package com.jalderel.ai.spec.agent

data class FeedbackContext(
    val serialNo: String,
    val stepId: String,
    val stepTaskName: String,
    val itemId: String?,
    val itemIndex: Int,
    val agentName: String? = null,
    val contextChain: List<FeedbackContextLayer> = emptyList(),
)
