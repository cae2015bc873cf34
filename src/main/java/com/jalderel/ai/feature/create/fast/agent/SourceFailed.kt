/*
 * Value object implementing FastAgentListener that records which section failed, its message, and
 * an optional failure kind.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastAgentFailureKind

data class SourceFailed(
    val source: FastAgentSection,
    val message: String,
    val failureKind: FastAgentFailureKind?,
) : FastAgentListener
