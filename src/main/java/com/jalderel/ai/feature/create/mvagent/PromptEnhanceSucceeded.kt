/*
 * Success outcome; the caller serializes its document and sends the result as the optimized
 * prompt.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.fast.prompt.PromptDocument

data class PromptEnhanceSucceeded(
    val document: PromptDocument,
) : MvAgentOptions {
    override fun toString(): String = "Succeeded(document=$document)"
}
