package com.jalderel.ai.spec.agent

/**
 * whetherUse defaults to null, so an unset value differs from false.
 */
data class ResourceItem(
    val index: Int,
    val prompt: String,
    val whetherUse: Boolean? = null,
)
