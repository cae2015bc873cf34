/*
 * A MvAgentOptions outcome holding the prompt document after enhancement stops without success.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.fast.prompt.PromptDocument

data class Cancelled(val document: PromptDocument) : MvAgentOptions
