/*
 * Identifies a created session by thread id, with an optional flow index and session id.
 */
package com.jalderel.ai.spec.fast.create

data class FastCreateSession(
    val threadId: String,
    val flowIndex: String?,
    val sessionId: String? = null,
)
