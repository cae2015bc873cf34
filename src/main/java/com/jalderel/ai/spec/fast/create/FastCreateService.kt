/*
 * Creates a session from a payload and returns the created session or a failure wrapped in a
 * Result.
 */
package com.jalderel.ai.spec.fast.create

interface FastCreateService {
    suspend fun createSession(payload: FastCreatePayload): Result<FastCreateSession>
}
