/*
 * Suspending backend contract for capabilities, sessions and tasks, each reporting its outcome as
 * a Result; lookups by flow uuid return nullable payloads, so a missing record is distinct from a
 * failed call.
 */
package com.jalderel.ai.spec.briviren

interface BriviRenService {
    suspend fun getCapabilities(): Result<BriviRenCapabilities>

    suspend fun createSession(request: BriviRenSessionRequest): Result<BriviRenSessionResult>

    suspend fun updateSessionTitle(sessionId: Long, title: String): Result<Unit>

    suspend fun getSessionParams(flowUuid: String): Result<BriviRenRecoveredParams?>

    suspend fun createTask(request: BriviRenTaskRequest): Result<BriviRenTask>

    suspend fun retryTask(taskId: String): Result<BriviRenTask>

    suspend fun getTaskByFlow(flowUuid: String): Result<BriviRenTask?>

    suspend fun getTask(taskId: String): Result<BriviRenTask>
}
