/*
 * Converts Photo Karaoke network DTOs into domain objects, and domain requests into request
 * bodies, through stateless functions that share one lenient Json instance. Capability and task
 * responses go through capabilities and task, which use statusOf, generationModeOf and errorOf to
 * read wire strings and error payloads. Outgoing task and agent-session requests are built by
 * taskBody and sessionBody, and sessionBody uses extJson to serialize its ext payload. Retrofit
 * HTTP failures are normalized by httpError. No call order is required.
 */
package com.jalderel.ai.network.api

import com.jalderel.ai.network.api.dto.CreateAgentReqDto
import com.jalderel.ai.network.api.dto.BriviRenCapabilitiesDto
import com.jalderel.ai.network.api.dto.BriviRenCreateTaskReqDto
import com.jalderel.ai.network.api.dto.BriviRenErrorObjectDto
import com.jalderel.ai.network.api.dto.BriviRenTaskDto
import com.jalderel.ai.spec.briviren.BriviRenCapabilities
import com.jalderel.ai.spec.briviren.BriviRenCapabilitiesPolicy
import com.jalderel.ai.spec.briviren.BriviRenDraftPolicy
import com.jalderel.ai.spec.briviren.BriviRenGenerationMode
import com.jalderel.ai.spec.briviren.BriviRenSessionExt
import com.jalderel.ai.spec.briviren.BriviRenSessionRequest
import com.jalderel.ai.spec.briviren.BriviRenTask
import com.jalderel.ai.spec.briviren.BriviRenTaskError
import com.jalderel.ai.spec.briviren.BriviRenTaskProgress
import com.jalderel.ai.spec.briviren.BriviRenTaskRequest
import com.jalderel.ai.spec.briviren.BriviRenTaskStatus

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import retrofit2.HttpException

/**
 * Pure DTO <-> domain mapping for Photo Karaoke. Carries the decision logic (wire-value
 * preservation, error/HTTP normalization, the completed+missing-url->failed rule).
 */
internal object BriviRenMapper {
    /**
     * ignoreUnknownKeys lets error payloads with extra fields decode into BriviRenErrorObjectDto
     * in httpError and errorOf instead of throwing.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    fun capabilities(dto: BriviRenCapabilitiesDto): BriviRenCapabilities {
        // A response that is not ok skips the mode list entirely and yields the originalOnly
        // capabilities.
        if (!dto.ok) return BriviRenCapabilities.originalOnly
        // One id-to-resolution pair per mode, in response order, with repeated ids kept.
        val resolutions = dto.generationModes.map { it.id to it.resolution }
        // toMap keeps the last creditsPerSecond for a repeated id (modes without one are left out),
        // while resolutions keeps every pair in order.
        val pricing = dto.generationModes.mapNotNull { m -> m.creditsPerSecond?.let { m.id to it } }.toMap()
        return BriviRenCapabilitiesPolicy.fromModes(resolutions, pricing)
    }

    fun task(dto: BriviRenTaskDto): BriviRenTask {
        val status = statusOf(dto.status)
        // Blank entries are dropped from imageUrls. If nothing remains, or the list is absent, the
        // single imageUrl and secondaryImageUrl are used in that order, skipping nulls but not
        // blanks. For example, imageUrls ["", " "] with imageUrl "a" and no secondary gives ["a"].
        val urls = (dto.assets?.imageUrls?.filter { it.isNotBlank() } ?: emptyList())
            .ifEmpty { listOfNotNull(dto.assets?.imageUrl, dto.assets?.secondaryImageUrl) }
        // A blank final URL counts as absent, so it also triggers the completed-but-missing rule
        // below.
        val finalVideo = dto.assets?.finalVideoUrl?.takeIf { it.isNotBlank() }
        // For example, status "Completed" with finalVideoUrl "" becomes FAILED, and any error the
        // server sent is replaced by the synthesized missing_final_video error.
        val completeButMissing = status == BriviRenTaskStatus.COMPLETED && finalVideo == null
        // Absent progress counters default to 0, and coverUrl is the first resolved image URL, or
        // null when there is none.
        return BriviRenTask(
            taskId = dto.taskId,
            flowUuid = dto.flowUuid,
            runId = dto.runId,
            currentRunId = dto.currentRunId,
            status = if (completeButMissing) BriviRenTaskStatus.FAILED else status,
            stage = dto.stage,
            message = dto.message,
            attempt = dto.attempt,
            estimatedCredits = dto.estimatedCredits,
            generationMode = generationModeOf(dto.generationMode),
            progress = BriviRenTaskProgress(
                sourceTotal = dto.progress?.sourceTotal ?: 0,
                sourceCompleted = dto.progress?.sourceCompleted ?: 0,
                lipSyncTotal = dto.progress?.lipSyncTotal ?: 0,
                lipSyncCompleted = dto.progress?.lipSyncCompleted ?: 0,
            ),
            imageUrls = urls,
            audioUrl = dto.assets?.audioUrl,
            finalVideoUrl = finalVideo,
            error = if (completeButMissing) {
                // Marked retryable with no refund, so callers can offer a retry for a task the
                // server reported as done.
                BriviRenTaskError(
                    code = "missing_final_video",
                    message = "Completed task is missing finalVideoUrl",
                    retryable = true,
                    creditsRefunded = false,
                )
            } else {
                errorOf(dto.error)
            },
            durationLabel = dto.input?.durationSeconds?.let { BriviRenDraftPolicy.durationLabel(it) },
            sceneLabel = dto.input?.scenePresetId,
            resolutionLabel = dto.input?.resolution,
            aspectRatio = dto.input?.aspectRatio,
            coverUrl = urls.firstOrNull(),
        )
    }

    /**
     * Copies the request field for field, turning generationMode and feature into their wire
     * strings.
     */
    fun taskBody(request: BriviRenTaskRequest): BriviRenCreateTaskReqDto =
        BriviRenCreateTaskReqDto(
            flowUuid = request.flowUuid,
            runId = request.runId,
            generationMode = request.generationMode.wireValue,
            feature = request.feature.wireValue,
            userId = request.userId,
            musicId = request.musicId,
            imageUrl = request.imageUrl,
            imageUrls = request.imageUrls,
            secondaryImageUrl = request.secondaryImageUrl,
            audioUrl = request.audioUrl,
            audioStartSeconds = request.audioStartSeconds,
            durationSeconds = request.durationSeconds,
            scenePresetId = request.scenePresetId,
            scenePrompt = request.scenePrompt,
            scenePromptSource = request.scenePromptSource,
            aspectRatio = request.aspectRatio,
            resolution = request.resolution,
            removeWatermark = request.removeWatermark,
            enablePublic = request.enablePublic,
            idempotencyKey = request.idempotencyKey,
        )

    /**
     * timestampFirstPart, personaReference, source and agentVersion are fixed here rather than
     * taken from the request, enablePublic is sent as isPublic, and ext is sent as a JSON string
     * built by extJson.
     */
    fun sessionBody(request: BriviRenSessionRequest): CreateAgentReqDto =
        CreateAgentReqDto(
            prompt = request.prompt,
            musicId = request.musicId,
            rangStartMs = request.rangStartMs,
            rangEndMs = request.rangEndMs,
            aspectRatio = request.aspectRatio,
            openWatermark = request.openWatermark,
            isPublic = request.enablePublic,
            resolution = request.resolution,
            personaImgUrls = request.personaImgUrls,
            timestampFirstPart = true,
            personaReference = true,
            source = 0,
            agentVersion = "1",
            agentScheme = request.agentScheme,
            ext = extJson(request.ext),
        )

    /**
     * The JSON string carried in `ext` of the agent session request for Photo Karaoke.
     */
    fun extJson(ext: BriviRenSessionExt): String {
        // agentType, workflow and libraryTarget are constant strings. Every other key comes from
        // the session ext, so the set of keys is the same on every call.
        val element = buildJsonObject {
            put("agentType", JsonPrimitive("briviRen"))
            put("feature", JsonPrimitive(ext.feature.wireValue))
            put("workflow", JsonPrimitive("photo-karaoke"))
            put("libraryTarget", JsonPrimitive("ai-video"))
            put("runId", JsonPrimitive(ext.runId))
            // A missing imageUrl or secondaryImageUrl is written as an explicit JSON null rather
            // than omitted.
            put("imageUrl", ext.imageUrl?.let(::JsonPrimitive) ?: JsonNull)
            // Image URLs keep their list order, and an empty list gives an empty array.
            put("imageUrls", buildJsonArray { ext.imageUrls.forEach { add(JsonPrimitive(it)) } })
            put("secondaryImageUrl", ext.secondaryImageUrl?.let(::JsonPrimitive) ?: JsonNull)
            put("audioUrl", JsonPrimitive(ext.audioUrl))
            put("aspectRatio", JsonPrimitive(ext.aspectRatio))
            put(
                "selection",
                buildJsonObject {
                    // Selection bounds are nested under "selection" as start and end seconds.
                    put("start", JsonPrimitive(ext.selectionStartSeconds))
                    put("end", JsonPrimitive(ext.selectionEndSeconds))
                },
            )
            put("sceneLabel", JsonPrimitive(ext.sceneLabel))
            put("scenePresetId", JsonPrimitive(ext.scenePresetId))
            put("scenePrompt", JsonPrimitive(ext.scenePrompt))
            put("scenePromptSource", JsonPrimitive(ext.scenePromptSource))
            put("generationMode", JsonPrimitive(ext.generationMode.wireValue))
            put("resolution", JsonPrimitive(ext.resolution))
        }
        // Encodes the built object to a single JSON string for the ext field.
        return json.encodeToString(JsonObject.serializer(), element)
    }

    /** Parse a Photo Karaoke `{error: {...}}` body (or HTTP-level failure) into one domain error. */
    fun httpError(error: HttpException): BriviRenTaskError {
        // With no response or no error body, body is null and every value below falls back to the
        // HTTP status.
        val body = error.response()?.errorBody()?.string()
        // Parsing is tried in order: the whole body as an error object (when it carries a code or
        // message; unknown keys are ignored, so a wrapped body decodes to an empty one), then its
        // "error" field as an object or plain string, then top-level code and message. Any parse
        // failure gives null, and the HTTP status fills in.
        val parsed = body?.let {
            // A body like {"error":{"code":"x"}} decodes as a whole to an object with no code or
            // message, fails the takeIf, and is then read through its "error" field.
            runCatching { json.decodeFromString(BriviRenErrorObjectDto.serializer(), it) }.getOrNull()
                ?.takeIf { whole -> whole.code != null || whole.message != null }
                ?: runCatching { json.parseToJsonElement(it) }
                    .mapCatching { element ->
                        when (val err = element.jsonObject["error"]) {
                            is JsonObject -> json.decodeFromJsonElement(BriviRenErrorObjectDto.serializer(), err)
                            is JsonPrimitive -> BriviRenErrorObjectDto(message = err.contentOrNull)
                            else -> BriviRenErrorObjectDto(
                                code = element.jsonObject["code"]?.jsonPrimitive?.contentOrNull,
                                message = element.jsonObject["message"]?.jsonPrimitive?.contentOrNull,
                            )
                        }
                    }
                    .getOrNull()
        }
        // Known statuses get named codes only when the body supplied none.
        val status = error.code()
        // A server-provided code always wins. Without one, an unlisted status is formatted
        // directly, so 503 gives "http_503".
        val code = parsed?.code ?: when (status) {
            401 -> "unauthorized"
            404 -> "not_found"
            409 -> "conflict"
            413 -> "payload_too_large"
            429 -> "queue_full"
            else -> "http_$status"
        }
        // The message falls back from the body's message, to its detail, to the HTTP status
        // message. Retryable defaults from the status: 429 or any 5xx gives true, so a bare 503 is
        // retryable and a bare 404 is not.
        return BriviRenTaskError(
            code = code,
            message = parsed?.message ?: parsed?.detail ?: error.message(),
            retryable = parsed?.retryable ?: (status == 429 || status in 500..599),
            creditsRefunded = parsed?.creditsRefunded ?: false,
            action = parsed?.action,
            httpStatus = status,
        )
    }

    /**
     * Matching ignores case, so "RUNNING" maps to RUNNING. Any unrecognized value such as "paused"
     * is treated as QUEUED rather than rejected.
     */
    fun statusOf(raw: String): BriviRenTaskStatus =
        when (raw.lowercase()) {
            "queued" -> BriviRenTaskStatus.QUEUED
            "running" -> BriviRenTaskStatus.RUNNING
            "completed" -> BriviRenTaskStatus.COMPLETED
            "failed" -> BriviRenTaskStatus.FAILED
            "cancelled" -> BriviRenTaskStatus.CANCELLED
            "missing" -> BriviRenTaskStatus.MISSING
            else -> BriviRenTaskStatus.QUEUED
        }

    /**
     * Matching is exact and case-sensitive against each mode's wire value, and a null or unknown
     * value gives null.
     */
    private fun generationModeOf(raw: String?): BriviRenGenerationMode? =
        when (raw) {
            BriviRenGenerationMode.ORIGINAL.wireValue -> BriviRenGenerationMode.ORIGINAL
            BriviRenGenerationMode.ART_TEXT.wireValue -> BriviRenGenerationMode.ART_TEXT
            else -> null
        }

    /**
     * A plain string error becomes a retryable error with no code, an object is decoded field by
     * field, and any other element, such as an array, gives null.
     */
    private fun errorOf(element: JsonElement?): BriviRenTaskError? {
        if (element == null) return null
        return when (element) {
            is JsonPrimitive -> BriviRenTaskError(
                code = null,
                message = element.content,
                retryable = true,
                creditsRefunded = false,
            )
            is JsonObject -> {
                // Unlike httpError, retryable here is true unless the payload says false, and a
                // missing message falls back to detail and then to an empty string.
                val dto = json.decodeFromJsonElement(BriviRenErrorObjectDto.serializer(), element)
                BriviRenTaskError(
                    code = dto.code,
                    message = dto.message ?: dto.detail.orEmpty(),
                    retryable = dto.retryable != false,
                    creditsRefunded = dto.creditsRefunded ?: false,
                    action = dto.action,
                )
            }
            else -> null
        }
    }
}
