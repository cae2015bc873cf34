/*
 * Implements BriviRenService on top of three APIs: session creation and title updates go through
 * agentApi, task calls go through taskApi, and session parameter recovery goes through
 * createRuleApi. Each method returns a Result instead of throwing. Calls that return an
 * ApiResponse envelope pass through callData, which turns unsuccessful or data-less envelopes into
 * AppError. Calls that return a bare task DTO pass through taskCall, which checks the task ids and
 * maps exceptions to BriviRenTaskError. The adapter keeps no state beyond the three API
 * references, so its methods can be called in any order.
 */
package com.jalderel.ai.adapter.briviren

import com.jalderel.ai.network.ApiResponse
import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.AgentApi
import com.jalderel.ai.network.api.CreateRuleApi
import com.jalderel.ai.network.api.BriviRenApi
import com.jalderel.ai.network.api.BriviRenMapper
import com.jalderel.ai.network.api.dto.AgentParamsDetailReqDto
import com.jalderel.ai.network.api.dto.BriviRenTaskDto
import com.jalderel.ai.network.api.dto.UpdateAgentSessionTitleReqDto
import com.jalderel.ai.spec.briviren.BriviRenCapabilities
import com.jalderel.ai.spec.briviren.BriviRenRecoveredParams
import com.jalderel.ai.spec.briviren.BriviRenService
import com.jalderel.ai.spec.briviren.BriviRenSessionRequest
import com.jalderel.ai.spec.briviren.BriviRenSessionResult
import com.jalderel.ai.spec.briviren.BriviRenTask
import com.jalderel.ai.spec.briviren.BriviRenTaskError
import com.jalderel.ai.spec.briviren.BriviRenTaskRequest
import java.io.IOException
import retrofit2.HttpException

class RealBriviRenAdapter(
    private val taskApi: BriviRenApi,
    private val agentApi: AgentApi,
    private val createRuleApi: CreateRuleApi,
) : BriviRenService {
    /**
     * mapCatching turns the thrown IllegalStateException into a failed Result, so a blank flowUuid
     * fails the whole creation even when the server sent an id.
     */
    override suspend fun createSession(request: BriviRenSessionRequest): Result<BriviRenSessionResult> =
        callData { agentApi.createAiAgentSessions(BriviRenMapper.sessionBody(request)) }
            .mapCatching { data ->
                val flowUuid = data.flowUuid
                // isBlank rejects both empty and whitespace-only values.
                if (flowUuid.isBlank()) {
                    throw IllegalStateException("Session create returned no flowUuid")
                }
                BriviRenSessionResult(
                    id = data.id,
                    flowUuid = flowUuid,
                )
            }

    override suspend fun createTask(request: BriviRenTaskRequest): Result<BriviRenTask> =
        taskCall { taskApi.createTask(BriviRenMapper.taskBody(request)) }

    // Falls back to the original-only capabilities when the request or mapping fails.
    override suspend fun getCapabilities(): Result<BriviRenCapabilities> =
        runCatching { BriviRenMapper.capabilities(taskApi.getCapabilities()) }
            .recover { BriviRenCapabilities.originalOnly }

    /**
     * A blank flowUuid in the response falls back to the one requested. Every music field is null
     * when musicInfo is absent. coverUrl prefers the music cover and otherwise uses the first
     * persona image; for example, with musicInfo null and personaImgUrls ["a", "b"] it becomes
     * "a", and with an empty list it is null.
     */
    override suspend fun getSessionParams(flowUuid: String): Result<BriviRenRecoveredParams> =
        callData { createRuleApi.queryAgentParamsDetail(AgentParamsDetailReqDto(flowUuid = flowUuid)) }
            .map { data ->
                BriviRenRecoveredParams(
                    flowUuid = data.flowUuid.ifBlank { flowUuid },
                    agentScheme = data.agentScheme,
                    extJson = data.ext,
                    personaImgUrls = data.personaImgUrls,
                    aspectRatio = data.aspectRatio,
                    resolution = data.resolution,
                    enablePublic = data.enablePublic,
                    openWatermark = data.openWatermark,
                    prompt = data.prompt,
                    musicId = data.musicInfo?.musicId,
                    musicName = data.musicInfo?.name,
                    musicArtist = data.musicInfo?.author,
                    musicUrl = data.musicInfo?.url,
                    coverUrl = data.musicInfo?.coverUrl ?: data.personaImgUrls.firstOrNull(),
                    rangStartMs = data.musicSliceInfo?.rangStartMs,
                    rangEndMs = data.musicSliceInfo?.rangEndMs,
                    historicalVideoUrl = data.videoUrl,
                )
            }

    override suspend fun getTask(taskId: String): Result<BriviRenTask> =
        taskCall { taskApi.getTask(taskId) }

    override suspend fun getTaskByFlow(flowUuid: String): Result<BriviRenTask> =
        taskCall { taskApi.getTaskByFlow(flowUuid) }

    override suspend fun retryTask(taskId: String): Result<BriviRenTask> =
        taskCall { taskApi.retryTask(taskId) }

    override suspend fun updateSessionTitle(sessionId: Long, title: String): Result<Unit> {
        // Non-positive session ids skip the network call and report success, so callers without a
        // server-side session see no error.
        if (sessionId <= 0L) return Result.success(Unit)
        // The mapping discards the returned data, but a success envelope with null data still
        // fails inside callData.
        return callData {
            agentApi.updateSessionTitle(UpdateAgentSessionTitleReqDto(sessionId = sessionId, title = title))
        }.map { }
    }

    // Unwraps an ApiResponse into its data, mapping failures to AppError.
    private inline fun <T : Any> callData(block: () -> ApiResponse<T>): Result<T> =
        try {
            val response = block()
            if (response.isSuccess) {
                val data = response.data
                // A successful envelope without data is treated as a server failure rather than a
                // success with nothing in it.
                if (data == null) {
                    Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            } else {
                // The numeric response code is passed on as a string, and a missing message gets a
                // generic default.
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            // This catch comes before the broader ones, so an AppError thrown inside the block
            // keeps its own type instead of being rewrapped as Unknown.
            Result.failure(e)
        } catch (e: IOException) {
            // Transport failures become AppError.Network, which keeps them apart from
            // server-reported errors.
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }

    /**
     * Unlike callData, this is not inline and takes a suspend lambda; it validates the DTO before
     * handing it to the mapper.
     */
    private suspend fun taskCall(
        block: suspend () -> BriviRenTaskDto,
    ): Result<BriviRenTask> = try {
        val task = block()
        // Both ids are required. A response missing either one is reported as a retryable
        // invalid_task error instead of being mapped.
        if (task.taskId.isBlank() || task.flowUuid.isBlank()) {
            Result.failure(
                BriviRenTaskError(
                    code = "invalid_task",
                    message = "Task response is missing taskId or flowUuid",
                    retryable = true,
                    false,
                ),
            )
        } else {
            Result.success(BriviRenMapper.task(task))
        }
    } catch (throwable: HttpException) {
        // HTTP status failures are translated by BriviRenMapper.httpError, so code and
        // retryability come from the mapper, not from this adapter.
        Result.failure(BriviRenMapper.httpError(throwable))
    } catch (throwable: IOException) {
        Result.failure(
            BriviRenTaskError(
                code = "network",
                message = throwable.message ?: "Network error",
                retryable = true,
                false,
            ),
        )
    } catch (throwable: Throwable) {
        // The last catch takes any remaining Throwable and reports it as a retryable unknown
        // error.
        Result.failure(
            BriviRenTaskError(
                code = "unknown",
                message = throwable.message ?: "Unknown error",
                retryable = true,
                false,
            ),
        )
    }
}
