/*
 * Failure outcome of an enhancement; a null message makes the caller show a fallback string
 * resource instead.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.fast.prompt.PromptDocument

data class PromptEnhanceFailed(
    val document: PromptDocument,
    val message: String?,
) : MvAgentOptions {
    override fun toString(): String = "Failed(document=$document, message=$message)"
}
