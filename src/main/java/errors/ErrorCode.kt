package errors

import com.jalderel.ai.spec.fast.agent.FastAgentFailure

/**
 * Short code of a failure for analytics: an agent failure's kind, else the exception's class name,
 * so no user-facing message ends up in an event.
 */
fun Throwable.errorCode(): String =
    (this as? FastAgentFailure)?.kind?.name?.lowercase() ?: this::class.simpleName ?: "unknown"
