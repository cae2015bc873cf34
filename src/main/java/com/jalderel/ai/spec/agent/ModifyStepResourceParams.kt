package com.jalderel.ai.spec.agent

/**
 * Holds one step name with its items; neither field is optional.
 */
data class ModifyStepResourceParams(
    val step: String,
    val items: List<ResourceItem>,
)
