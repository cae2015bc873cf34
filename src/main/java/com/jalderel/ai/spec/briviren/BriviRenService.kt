package com.jalderel.ai.spec.briviren

interface BriviRenService {
    suspend fun getCapabilities(): Result<BriviRenCapabilitiesResponse>

    suspend fun createSession(request: BriviRenSessionRequest): Result<BriviRenSessionResponse>

    suspend fun updateSessionTitle(sessionId: Long, title: String): Result<BriviRenSessionResponse>

    /**
     * As with getTaskByFlow, a successful result may carry null, separate from a failure, so
     * callers must handle both cases.
     */
    suspend fun getSessionParams(flowUuid: String): Result<BriviRenSessionParamsResponse?>

    suspend fun createTask(request: BriviRenTaskRequest): Result<BriviRenTaskResponse>

    suspend fun retryTask(taskId: String): Result<BriviRenTaskResponse>

    suspend fun getTaskByFlow(flowUuid: String): Result<BriviRenTaskResponse?>

    suspend fun getTask(taskId: String): Result<BriviRenTaskResponse>
}
