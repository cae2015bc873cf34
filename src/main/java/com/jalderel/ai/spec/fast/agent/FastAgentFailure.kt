/*
 * Carries a failure category and optional user-facing text as an unchecked exception.
 */
package com.jalderel.ai.spec.fast.agent

class FastAgentFailure(
    val kind: FastAgentFailureKind,
    val userMessage: String? = null,
    cause: Throwable? = null,
) : RuntimeException(userMessage, cause)
