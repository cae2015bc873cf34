package com.jalderel.ai.adapter.render.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.RenderApi
import com.jalderel.ai.network.api.dto.CheckTaskStatusReqDto
import com.jalderel.ai.network.api.dto.CreateRenderTaskReqDto
import com.jalderel.ai.network.api.dto.CreateTranscribeReqDto
import com.jalderel.ai.network.api.dto.GetTaskDetailReqDto
import com.jalderel.ai.network.api.dto.MergeConfigDataDto
import com.jalderel.ai.network.api.dto.MergeConfigQueryReqDto
import com.jalderel.ai.network.api.dto.MergeConfigSaveReqDto
import com.jalderel.ai.network.api.dto.MergeVideoTaskDetailDto
import com.jalderel.ai.network.api.dto.RenderTaskDetailDto
import com.jalderel.ai.network.api.dto.RenderVideoMergeTaskCreateReqDto
import com.jalderel.ai.network.api.dto.RenderVideoMergeTaskDetailReqDto
import com.jalderel.ai.network.api.dto.SaveStyleConfigReqDto
import com.jalderel.ai.spec.render.CheckTaskStatusRequest
import com.jalderel.ai.spec.render.CreateTranscribeRequest
import com.jalderel.ai.spec.render.MergeConfigData
import com.jalderel.ai.spec.render.MergeVideoTaskDetail
import com.jalderel.ai.spec.render.RenderService
import com.jalderel.ai.spec.render.RenderTaskDetail
import com.jalderel.ai.spec.render.SaveStyleConfigRequest
import watermark.logging.EventTraceLogger as CreativeStatus
import kotlinx.serialization.json.JsonElement
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Real implementation of [RenderService] backed by [RenderApi].
 */
class RealRenderAdapter(
    private val api: RenderApi,
) : RenderService {
    /**
     * Asks the server for the current state of a render task. Server rejections, empty payloads
     * and caught exceptions other than cancellation all come back as a failed Result holding an
     * AppError instead of being thrown.
     */
    override suspend fun checkTaskStatus(request: CheckTaskStatusRequest): Result<RenderTaskDetail> {
        // The request event is written before the network call, so it appears even when the call
        // later fails or is cancelled.
        CreativeStatus.log(
            "rest.request",
            mapOf(
                "endpoint" to "checkTaskStatus",
                "serialNo" to request.serialNo,
                "recordId" to request.recordId,
            ),
        )
        // The whole try is an expression whose value is a Result; failures are built as values
        // rather than thrown, which lets the logging below treat every outcome the same way.
        val dtoResult: Result<RenderTaskDetailDto> = try {
            // Each field of the domain request is copied one to one into the DTO; adding a field
            // to the request means adding it here as well.
            val resp = api.checkTaskStatus(
                CheckTaskStatusReqDto(
                    businessType = request.businessType,
                    serialNo = request.serialNo,
                    recordId = request.recordId,
                    pubInfo = request.pubInfo,
                ),
            )
            // The server's own failure flag is checked before the payload. For example, isSuccess
            // false with code 500 and a null message yields AppError.Server("500", "Request
            // failed").
            if (!resp.isSuccess) {
                Result.failure(AppError.Server(resp.code.toString(), resp.message ?: "Request failed"))
            } else {
                // Copying data into a local val lets the null check smart-cast it, so
                // Result.success receives a non-null RenderTaskDetailDto.
                val data = resp.data
                if (data == null) {
                    Result.failure(AppError.Server(resp.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            }
        } catch (e: AppError) {
            // An AppError thrown by the api layer is kept as it is, so its subtype and message
            // reach the caller unchanged. This catch must stay ahead of the generic Exception
            // catch, or those errors would be rewrapped as Unknown.
            Result.failure(e)
        } catch (e: IOException) {
            // Transport failures become AppError.Network. An IOException with a null message
            // becomes AppError.Network("Network error").
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            // CancellationException is an IllegalStateException, so without this rethrow placed
            // before the Exception catch, a cancelled coroutine would be reported as an Unknown
            // failure instead of stopping.
            throw e
        } catch (e: Exception) {
            // Any other Exception becomes AppError.Unknown. Throwables that are not Exceptions are
            // not caught and propagate.
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        val result = dtoResult.map { it.toDomain() }
        // onSuccess and onFailure both return the same Result, so chaining them logs exactly one
        // response event and leaves the returned value untouched.
        result.onSuccess { detail ->
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "checkTaskStatus",
                    "ok" to true,
                    "taskStatus" to detail.taskStatus,
                    "outputVideoUrl" to detail.outputVideoUrl,
                    "recordId" to detail.recordId,
                ),
            )
        }.onFailure { e ->
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "checkTaskStatus",
                    "ok" to false,
                    "error" to (e.message ?: "unknown"),
                ),
            )
        }
        // The mapped Result is returned, so callers see domain types and AppError failures only.
        return result
    }

    /**
     * Sends threadId as the referenceId and styleConfigJson verbatim to create a merge task. On
     * success it returns the Int the server puts in data, which the response log records as
     * taskRecordId.
     */
    override suspend fun createMergeTask(
        threadId: String,
        styleConfigJson: String,
    ): Result<Int> {
        CreativeStatus.log(
            "rest.request",
            mapOf(
                "endpoint" to "createRenderVideoMergeTask",
                "referenceId" to threadId,
                "styleConfigJson" to styleConfigJson,
            ),
        )
        val result: Result<Int> = try {
            val resp = api.createRenderVideoMergeTask(
                RenderVideoMergeTaskCreateReqDto(
                    referenceId = threadId,
                    styleConfigJson = styleConfigJson,
                ),
            )
            if (!resp.isSuccess) {
                Result.failure(AppError.Server(resp.code.toString(), resp.message ?: "Request failed"))
            } else {
                val data = resp.data
                if (data == null) {
                    Result.failure(AppError.Server(resp.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // Here it is the raw Int returned by the server.
        result.onSuccess {
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "createRenderVideoMergeTask",
                    "ok" to true,
                    "taskRecordId" to it,
                ),
            )
        }.onFailure { e ->
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "createRenderVideoMergeTask",
                    "ok" to false,
                    "error" to (e.message ?: "unknown"),
                ),
            )
        }
        return result
    }

    /**
     * Starts rendering for a serial number. The caller learns only whether the request went
     * through, not what the server returned in data.
     */
    override suspend fun createRenderTask(serialNo: String): Result<Unit> {
        CreativeStatus.log(
            "rest.request",
            mapOf(
                "endpoint" to "createRenderTask",
                "serialNo" to serialNo,
            ),
        )
        // The server returns a Boolean payload. Only its presence is checked: a null payload fails
        // with "Empty response data", and any non-null value counts as success.
        val result: Result<Boolean> = try {
            val resp = api.createRenderTask(
                CreateRenderTaskReqDto(
                    serialNo = serialNo,
                ),
            )
            if (!resp.isSuccess) {
                Result.failure(AppError.Server(resp.code.toString(), resp.message ?: "Request failed"))
            } else {
                val data = resp.data
                if (data == null) {
                    Result.failure(AppError.Server(resp.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // The success log carries no payload field, because the Boolean is not inspected.
        result.onSuccess {
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "createRenderTask",
                    "ok" to true,
                ),
            )
        }.onFailure { e ->
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "createRenderTask",
                    "ok" to false,
                    "error" to (e.message ?: "unknown"),
                ),
            )
        }
        // map { } replaces the Boolean with Unit, so both true and false payloads come back as
        // Result.success(Unit).
        return result.map { }
    }

    /**
     * Creates a transcription task and returns the Int id from the response data. The request log
     * lists only four of the request's fields, but all eight are copied into the DTO.
     */
    override suspend fun createTranscribeTask(request: CreateTranscribeRequest): Result<Int> {
        CreativeStatus.log(
            "rest.request",
            mapOf(
                "endpoint" to "createTranscribeTask",
                "serialNo" to request.serialNo,
                "musicUrl" to request.musicUrl,
                "needRender" to request.needRender,
                "needKeyWords" to request.needKeyWords,
            ),
        )
        // The gates match checkTaskStatus. The Int payload needs no domain mapping.
        val result: Result<Int> = try {
            val resp = api.createTranscribeTask(
                CreateTranscribeReqDto(
                    businessType = request.businessType,
                    language = request.language,
                    maxKeyWords = request.maxKeyWords,
                    musicUrl = request.musicUrl,
                    needKeyWords = request.needKeyWords,
                    needRender = request.needRender,
                    serialNo = request.serialNo,
                    recordId = request.recordId,
                ),
            )
            if (!resp.isSuccess) {
                Result.failure(AppError.Server(resp.code.toString(), resp.message ?: "Request failed"))
            } else {
                val data = resp.data
                if (data == null) {
                    Result.failure(AppError.Server(resp.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // The returned Int is logged under recordId. The request's own recordId is sent to the
        // server but not logged.
        result.onSuccess {
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "createTranscribeTask",
                    "ok" to true,
                    "recordId" to it,
                ),
            )
        }.onFailure { e ->
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "createTranscribeTask",
                    "ok" to false,
                    "error" to (e.message ?: "unknown"),
                ),
            )
        }
        return result
    }

    /**
     * Fetches the most recent merge configuration for a thread, passing threadId as referenceId. A
     * missing payload is a failure, not an empty config.
     */
    override suspend fun getLatestMergeConfig(threadId: String): Result<MergeConfigData> {
        CreativeStatus.log(
            "rest.request",
            mapOf(
                "endpoint" to "getLatestRenderVideoMergeConfig",
                "referenceId" to threadId,
            ),
        )
        // The gates match checkTaskStatus. The result is typed as the DTO until the mapping below.
        val dtoResult: Result<MergeConfigDataDto> = try {
            val resp = api.getLatestRenderVideoMergeConfig(
                MergeConfigQueryReqDto(referenceId = threadId),
            )
            if (!resp.isSuccess) {
                Result.failure(AppError.Server(resp.code.toString(), resp.message ?: "Request failed"))
            } else {
                val data = resp.data
                if (data == null) {
                    Result.failure(AppError.Server(resp.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // Converts the MergeConfigDataDto to the domain MergeConfigData; this conversion happens
        // only on success.
        val result = dtoResult.map { it.toDomain() }
        // Only whether styleConfigJson is non-null is logged, not its contents, unlike the request
        // logs of the save methods.
        result.onSuccess {
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "getLatestRenderVideoMergeConfig",
                    "ok" to true,
                    "recordId" to it.recordId,
                    "hasConfig" to (it.styleConfigJson != null),
                ),
            )
        }.onFailure { e ->
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "getLatestRenderVideoMergeConfig",
                    "ok" to false,
                    "error" to (e.message ?: "unknown"),
                ),
            )
        }
        return result
    }

    /**
     * Returns null rather than a failure when the server reports that no merge task exists for the
     * thread. Callers must handle a successful null as "no task yet".
     */
    override suspend fun getMergeTaskDetail(threadId: String): Result<MergeVideoTaskDetail?> {
        CreativeStatus.log(
            "rest.request",
            mapOf(
                "endpoint" to "getRenderVideoMergeTaskDetailInfo",
                "referenceId" to threadId,
            ),
        )
        // The gates match checkTaskStatus, so an empty payload is still a failure. Only the "Task
        // not found" server message below turns into null.
        val dtoResult: Result<MergeVideoTaskDetailDto> = try {
            val resp = api.getRenderVideoMergeTaskDetailInfo(
                RenderVideoMergeTaskDetailReqDto(referenceId = threadId),
            )
            if (!resp.isSuccess) {
                Result.failure(AppError.Server(resp.code.toString(), resp.message ?: "Request failed"))
            } else {
                val data = resp.data
                if (data == null) {
                    Result.failure(AppError.Server(resp.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        val result = dtoResult.map { it.toDomain() }

        // A server error saying the task does not exist means there is no merge task yet.
        val e = result.exceptionOrNull()
        // Only AppError.Server qualifies, and the match is a case-insensitive substring search.
        // For example, a server failure with message "task NOT found for reference" returns
        // Result.success(null), while a Network error with the same text stays a failure.
        if (e is AppError.Server && e.message.contains("Task not found", ignoreCase = true)) {
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "getRenderVideoMergeTaskDetailInfo",
                    "ok" to true,
                    "noTask" to true,
                ),
            )
            // This early return skips the onFailure log below and logs ok true with noTask
            // instead, so no failure event is written for a missing task.
            return Result.success(null)
        }

        // On success, the log records the task's status, result, URL, error fields and recordId,
        // which is enough to trace a merge from the logs alone.
        result.onSuccess {
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "getRenderVideoMergeTaskDetailInfo",
                    "ok" to true,
                    "taskStatus" to it.taskStatus,
                    "generateResult" to it.generateResult,
                    "finalVideoUrl" to it.finalVideoUrl,
                    "errorCode" to it.errorCode,
                    "errorMessage" to it.errorMessage,
                    "recordId" to it.recordId,
                ),
            )
        }.onFailure { error ->
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "getRenderVideoMergeTaskDetailInfo",
                    "ok" to false,
                    "error" to (error.message ?: "unknown"),
                ),
            )
        }
        return result
    }

    override suspend fun getTaskDetail(recordId: Int): Result<RenderTaskDetail> {
        CreativeStatus.log(
            "rest.request",
            mapOf(
                "endpoint" to "getTaskDetailInfo",
                "recordId" to recordId,
            ),
        )
        val dtoResult: Result<RenderTaskDetailDto> = try {
            // The single recordId is wrapped in GetTaskDetailReqDto. The gates that follow match
            // the other methods.
            val resp = api.getTaskDetailInfo(GetTaskDetailReqDto(recordId = recordId))
            if (!resp.isSuccess) {
                Result.failure(AppError.Server(resp.code.toString(), resp.message ?: "Request failed"))
            } else {
                val data = resp.data
                if (data == null) {
                    Result.failure(AppError.Server(resp.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        val result = dtoResult.map { it.toDomain() }
        // Unlike checkTaskStatus, this success log also records styleConfigJson from the mapped
        // detail.
        result.onSuccess {
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "getTaskDetailInfo",
                    "ok" to true,
                    "taskStatus" to it.taskStatus,
                    "outputVideoUrl" to it.outputVideoUrl,
                    "styleConfigJson" to it.styleConfigJson,
                    "recordId" to it.recordId,
                ),
            )
        }.onFailure { e ->
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "getTaskDetailInfo",
                    "ok" to false,
                    "error" to (e.message ?: "unknown"),
                ),
            )
        }
        return result
    }

    /**
     * Stores a merge style configuration for a thread, with threadId sent as referenceId. The
     * caller gets only success or an AppError, never the server's reply.
     */
    override suspend fun saveMergeConfig(
        threadId: String,
        styleConfigJson: String,
    ): Result<Unit> {
        CreativeStatus.log(
            "rest.request",
            mapOf(
                "endpoint" to "saveRenderVideoMergeConfig",
                "referenceId" to threadId,
                "styleConfigJson" to styleConfigJson,
            ),
        )
        // The payload arrives as an untyped JsonElement. It must still be non-null, or the call
        // fails with "Empty response data".
        val result: Result<JsonElement> = try {
            val resp = api.saveRenderVideoMergeConfig(
                MergeConfigSaveReqDto(
                    referenceId = threadId,
                    styleConfigJson = styleConfigJson,
                ),
            )
            if (!resp.isSuccess) {
                Result.failure(AppError.Server(resp.code.toString(), resp.message ?: "Request failed"))
            } else {
                val data = resp.data
                if (data == null) {
                    Result.failure(AppError.Server(resp.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // The JsonElement payload is logged under recordId exactly as received, without parsing.
        result.onSuccess {
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "saveRenderVideoMergeConfig",
                    "ok" to true,
                    "recordId" to it,
                ),
            )
        }.onFailure { e ->
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "saveRenderVideoMergeConfig",
                    "ok" to false,
                    "error" to (e.message ?: "unknown"),
                ),
            )
        }
        // The JsonElement is discarded. Any non-null payload becomes Result.success(Unit).
        return result.map { }
    }

    /**
     * Saves a style configuration, and optionally lyric configuration, for a serial number. The
     * autoRender flag is forwarded to the server unchanged.
     */
    override suspend fun saveStyleConfig(request: SaveStyleConfigRequest): Result<Unit> {
        CreativeStatus.log(
            "rest.request",
            mapOf(
                "endpoint" to "saveStyleConfig",
                "serialNo" to request.serialNo,
                "autoRender" to request.autoRender,
                "styleConfigJson" to request.styleConfigJson,
                "lrcConfigJson" to request.lrcConfigJson,
            ),
        )
        // Like createRenderTask, the Boolean payload is only checked for null and its value is not
        // inspected.
        val result: Result<Boolean> = try {
            val resp = api.saveStyleConfig(
                SaveStyleConfigReqDto(
                    businessType = request.businessType,
                    serialNo = request.serialNo,
                    styleConfigJson = request.styleConfigJson,
                    autoRender = request.autoRender,
                    recordId = request.recordId,
                    lrcConfigJson = request.lrcConfigJson,
                ),
            )
            if (!resp.isSuccess) {
                Result.failure(AppError.Server(resp.code.toString(), resp.message ?: "Request failed"))
            } else {
                val data = resp.data
                if (data == null) {
                    Result.failure(AppError.Server(resp.code.toString(), "Empty response data"))
                } else {
                    Result.success(data)
                }
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        result.onSuccess {
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "saveStyleConfig",
                    "ok" to true,
                ),
            )
        }.onFailure { e ->
            CreativeStatus.log(
                "rest.response",
                mapOf(
                    "endpoint" to "saveStyleConfig",
                    "ok" to false,
                    "error" to (e.message ?: "unknown"),
                ),
            )
        }
        // Both true and false payloads become Result.success(Unit). Only server rejections, null
        // payloads and caught exceptions produce failures.
        return result.map { }
    }
}
