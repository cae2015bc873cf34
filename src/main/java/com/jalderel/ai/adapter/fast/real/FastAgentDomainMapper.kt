package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.api.dto.FastAssetEnvelopeDto
import com.jalderel.ai.network.api.dto.FastChatMessageDto
import com.jalderel.ai.network.api.dto.FastChatRequestDto
import com.jalderel.ai.network.api.dto.FastReferenceGenerationOperationDto
import com.jalderel.ai.network.api.dto.FastThreadAssetsResponseDto
import com.jalderel.ai.network.api.dto.FastThreadMessagesResponseDto
import com.jalderel.ai.network.api.dto.FastThreadStateResponseDto
import com.jalderel.ai.network.api.dto.FastUiMessageDto
import com.jalderel.ai.spec.fast.agent.FastActivityStatus
import com.jalderel.ai.spec.fast.agent.FastChatCommand
import com.jalderel.ai.spec.fast.agent.FastMessagePart
import com.jalderel.ai.spec.fast.agent.FastMessageRole
import com.jalderel.ai.spec.fast.agent.FastModelOption
import com.jalderel.ai.spec.fast.agent.FastOutgoingMessagePart
import com.jalderel.ai.spec.fast.agent.FastThreadMessages
import com.jalderel.ai.spec.fast.agent.FastUiMessage
import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationOperation
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationStatus
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAssets
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceState
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlin.math.roundToInt

/**
 * A blank or missing thread id in the response falls back to the id the caller asked for, and each
 * message is mapped with its position in the list so messages without an id still get a stable
 * one.
 */
internal fun FastThreadMessagesResponseDto.toDomain(
    requestedThreadId: String,
    origin: String? = null,
): FastThreadMessages {
    // Resolved once and handed to every message, so the fallback message ids use the same thread
    // id as the result.
    val resolvedThreadId = threadId.nonBlankOrNull() ?: requestedThreadId
    return FastThreadMessages(
        threadId = resolvedThreadId,
        activeRunId = activeRunId,
        activeRunAfterSequence = activeRunAfterSeq,
        messages = messages.mapIndexed { index, message ->
            message.toDomain(
                threadId = resolvedThreadId,
                messageIndex = index,
                origin = origin,
            )
        },
        nextCursor = nextCursor,
        raw = FastRawJson(raw.toString()),
    )
}

/**
 * The final versions are derived from the mapped list, so envelopes dropped for a missing id or
 * type never reach that mapper.
 */
internal fun FastThreadAssetsResponseDto.toDomain(
    requestedThreadId: String,
    origin: String? = null,
): FastWorkspaceAssets {
    val assetItems = assets.mapNotNull { asset -> asset.toDomain(origin = origin) }
    return FastWorkspaceAssets(
        threadId = threadId.nonBlankOrNull() ?: requestedThreadId,
        assets = assetItems,
        finalVersions = FastFinalAssetMapper.fromAssets(assetItems, origin),
        nextCursor = nextCursor,
        raw = FastRawJson(raw.toString()),
    )
}

/**
 * Throws IllegalStateException through error() when the operation id, target id, createdAt or
 * updatedAt is blank, or when the version is null, zero or negative; the response's target id wins
 * over requestedTargetRefId, which only fills a missing one.
 */
internal fun FastReferenceGenerationOperationDto.toDomain(
    requestedTargetRefId: String? = null,
    origin: String?,
): FastReferenceGenerationOperation =
    FastReferenceGenerationOperation(
        operationId = operationId.nonBlankOrNull() ?: error("reference operation id is missing"),
        targetRefId = (targetRefId ?: requestedTargetRefId).nonBlankOrNull()
            ?: error("reference target id is missing"),
        refIds = refIds,
        version = version?.takeIf { it > 0 } ?: error("reference operation version is missing"),
        status = FastReferenceGenerationStatus.fromWire(status),
        providerJobId = providerJobId,
        providerTaskStatus = providerTaskStatus,
        resultUrl = normalizeFastMediaUrl(resultUrl, origin),
        artifactId = artifactId,
        outputVersion = outputVersion,
        errorCode = errorCode,
        errorMessage = errorMessage,
        createdAt = createdAt.nonBlankOrNull() ?: error("reference operation createdAt is missing"),
        updatedAt = updatedAt.nonBlankOrNull() ?: error("reference operation updatedAt is missing"),
        raw = FastRawJson(raw.toString()),
    )

/**
 * Blank thread ids fall back to requestedThreadId; pipelineState is kept as raw JSON text rather
 * than decoded.
 */
internal fun FastThreadStateResponseDto.toDomain(requestedThreadId: String): FastWorkspaceState =
    FastWorkspaceState(
        threadId = threadId.nonBlankOrNull() ?: requestedThreadId,
        activeRunId = activeRunId,
        pipelineState = pipelineState?.let { FastRawJson(it.toString()) },
        autoMode = autoMode,
        raw = FastRawJson(raw.toString()),
    )

/**
 * Returns null when the asset id or type is blank after trimming, which lets the caller filter the
 * asset out.
 */
internal fun FastAssetEnvelopeDto.toDomain(origin: String?): FastWorkspaceAsset? {
    val domainAssetId = assetId.nonBlankOrNull() ?: return null
    val domainAssetType = assetType.nonBlankOrNull() ?: return null
    val payloadObject = payload as? JsonObject
    // An explicit flowIndex wins; otherwise only these two asset types read it from the payload,
    // "post_production" compared exactly and "dance_final_merge" ignoring case, and every other
    // type keeps it null.
    val resolvedFlowIndex =
        flowIndex.nonBlankOrNull()
            ?: if (domainAssetType == "post_production" || domainAssetType.equals("dance_final_merge", ignoreCase = true)) {
                payloadObject?.firstString("flow_index", "flowIndex")
            } else {
                null
            }
    return FastWorkspaceAsset(
        id = domainAssetId,
        type = domainAssetType,
        flowIndex = resolvedFlowIndex,
        version = version,
        isLatest = isLatest,
        previewUrl = normalizeFastMediaUrl(previewUrl, origin),
        createdAt = createdAt,
        payload = payload?.let { element: JsonElement -> FastRawJson(element.toString()) },
        raw = FastRawJson(raw.toString()),
        musicAnalysis = if (domainAssetType == "music_analysis") {
            // Music analysis is decoded only for the "music_analysis" type; other assets leave it
            // null.
            FastMusicAnalysisPayloadMapper.decode(
                payload = payload,
                assetId = domainAssetId,
                createdAt = createdAt,
            )
        } else {
            null
        },
        mediaOrigin = origin,
    )
}

/**
 * Without an id the message gets "<threadId>:message:<index>", so thread "t1" at index 2 becomes
 * "t1:message:2"; the parts compute the same fallback as their message id so part ids line up.
 * Because parts go through flatMapIndexed, one stage progress element can yield several parts, and
 * partIndex is the element's position in the wire array, not in the result.
 */
internal fun FastUiMessageDto.toDomain(
    threadId: String,
    messageIndex: Int,
    origin: String?,
): FastUiMessage =
    FastUiMessage(
        id = id.nonBlankOrNull() ?: "$threadId:message:$messageIndex",
        role = role.toFastMessageRole(),
        parts = parts.flatMapIndexed { partIndex: Int, element: JsonElement ->
            element.toDomainParts(
                messageId = id.nonBlankOrNull() ?: "$threadId:message:$messageIndex",
                partIndex = partIndex,
                origin = origin,
            )
        },
        createdAt = createdAt,
        metadata = metadata?.let { element: JsonElement -> FastRawJson(element.toString()) },
        raw = FastRawJson(raw.toString()),
    )

/**
 * Non-object elements and objects without a string "type" become "unknown", which matches no
 * branch and ends as an Unknown part. Fields are read from a nested "data" object when there is
 * one, otherwise from the part itself.
 */
internal fun JsonElement.toDomain(
    messageId: String,
    partIndex: Int,
    origin: String?,
): FastMessagePart {
    val jsonObject = this as? JsonObject
    val rawType = jsonObject?.firstString("type") ?: "unknown"
    val id = jsonObject?.firstString("id", "partId", "part_id").nonBlankOrNull() ?: "$messageId:part:$partIndex"
    val data = jsonObject?.firstObject("data") ?: jsonObject
    return when (rawType) {
        "text" -> FastMessagePart.Text(
            id = id,
            text = data?.firstString("text", "content", "markdown").orEmpty(),
        )
        "reasoning", "reasoning-start", "reasoning-delta", "reasoning-end" -> {
            // The state is looked up under data first, then at the top level of the part.
            val state = data?.firstString("state") ?: jsonObject?.firstString("state")
            FastMessagePart.Reasoning(
                id = id,
                text = data?.reasoningText() ?: jsonObject?.reasoningText().orEmpty(),
                streaming = rawType != "reasoning-end" &&
                    state != "done" &&
                    (rawType != "reasoning" || state == "streaming"),
            )
        }
        "file", "audio" -> {
            // An audio URL counts as audio evidence: with no explicit media type, a "file" part
            // carrying audio_url still gets mediaType "audio", and the URL lookup falls back to it
            // after url, src and href.
            val domainAudioUrl = data?.firstString("audio_url", "audioUrl").nonBlankOrNull()
            FastMessagePart.File(
                id = id,
                name = data?.firstString("filename", "name"),
                mediaType = data?.firstString("mediaType", "media_type", "mime_type", "mimeType", "content_type", "contentType")
                    ?: ("audio".takeIf { rawType == "audio" || domainAudioUrl != null }),
                url = normalizeFastMediaUrl(data?.firstString("url", "src", "href", "audio_url", "audioUrl"), origin),
                assetId = data?.firstString("asset_id", "assetId"),
                title = data?.firstString("title"),
                artist = data?.firstString("artist"),
                coverUrl = normalizeFastMediaUrl(data?.firstString("cover_url", "coverUrl", "thumbnail_url", "thumbnailUrl"), origin),
                durationSeconds = data?.firstDouble("duration_sec", "durationSeconds"),
            )
        }
        "data-agent-activity", "data-stage-progress" -> {
            val progress = if (rawType == "data-stage-progress") data?.latestStageProgressEntry() else data
            val step = progress?.activityStep()
            val label = progress?.firstString("stage", "title", "label") ?: rawType
            val state = progress?.firstString("status")
            // Status is resolved from "status", then "step", then "state", so {"step": "done"}
            // with no status maps to COMPLETED, while rawStatus keeps only the literal "status"
            // value.
            val activityStatus = fastActivityStatus(
                progress?.firstString("status")
                    ?: progress?.activityStep()
                    ?: progress?.firstString("state"),
            )
            // The run id is searched in the progress entry, then data, then the part's top level;
            // raw holds data, not the whole part.
            FastMessagePart.Activity(
                id = id,
                name = label,
                status = activityStatus,
                raw = data?.let { FastRawJson(it.toString()) },
                message = progress?.firstString("message", "subtitle", "description"),
                progressPercent = progress?.firstProgressPercent(),
                sourceType = rawType,
                step = step,
                rawStatus = state,
                stage = progress?.firstString("stage"),
                runId = progress?.firstString("stageRunId", "stage_run_id")
                    ?: data?.firstString("stageRunId", "stage_run_id")
                    ?: jsonObject?.firstString("stageRunId", "stage_run_id"),
            )
        }
        "data-review-request" -> FastMessagePart.Review(
            id = id,
            title = data?.firstString("title", "heading"),
            body = data?.firstString("body", "message", "description", "text"),
            targetId = data?.firstString("target_id", "targetId", "id"),
            locked = data?.firstBoolean("locked", "is_locked", "isLocked") ?: false,
            actions = data?.firstArray("actions").orEmpty().mapNotNull { element -> (element as? JsonPrimitive)?.contentOrNull },
            status = data?.firstString("status"),
        )
        "data-generation-model-selection" -> {
            // Non-object entries are dropped before indexing, so the "option-<n>" fallback id
            // counts positions among object options only. An explicit selected id wins; otherwise
            // the first option flagged selected or current supplies its id.
            val optionObjects = data?.firstArray("options", "models")
                .orEmpty()
                .mapNotNull { option -> option as? JsonObject }
            FastMessagePart.ModelSelection(
                id = id,
                options = optionObjects.mapIndexedNotNull { optionIndex, option ->
                    modelOption(optionIndex, option)
                },
                selectedId = data?.firstString("selected_id", "selectedId", "model_id", "modelId")
                    ?: optionObjects
                        .firstOrNull { option ->
                            option.firstBoolean("selected", "is_current", "isCurrent") == true
                        }
                        ?.firstString("id", "model_id", "modelId", "name"),
                locked = data?.firstBoolean("locked", "is_locked", "isLocked") ?: false,
                mediaType = data?.firstString("media_type", "mediaType"),
                stage = data?.firstString("stage"),
                resourceCount = data?.firstInt("resource_count", "resourceCount") ?: 0,
            )
        }
        "data-need-credits-to-create-video-segments", "data-credit-notice" -> {
            // Credit figures may sit in a nested "credits" object or directly in data; title and
            // message are always read from data. "required" falls back to the segment total key
            // when no required key is present.
            val credits = data?.firstObject("credits") ?: data
            FastMessagePart.Credits(
                id = id,
                required = credits?.firstInt("required", "required_credits", "video_segments_need_total_credits"),
                available = credits?.firstInt("available", "available_credits"),
                locked = credits?.firstBoolean("locked", "is_locked", "isLocked") ?: false,
                count = credits?.firstInt("video_segments_count", "count"),
                unitCredits = credits?.firstInt("video_segments_unit_credits", "unit_credits", "unitCredits"),
                totalCredits = credits?.firstInt("video_segments_need_total_credits", "total_credits", "totalCredits"),
                title = data?.firstString("title", "heading"),
                message = data?.firstString("message", "description", "reason"),
                quoteKind = credits?.firstString("quoteKind", "quote_kind"),
            )
        }
        "data-warning" -> FastMessagePart.Warning(
            id = id,
            message = data?.firstString("message", "title", "warning")
                ?: jsonObject?.firstString("message", "title", "warning")
                ?: "Warning",
        )
        "finish" -> FastMessagePart.Finish(
            id = id,
            message = data?.firstString("message"),
        )
        "abort", "error" -> FastMessagePart.Error(
            id = id,
            code = data?.firstString("code", "error_code", "errorCode"),
            message = data?.firstString("message", "reason", "error")
                ?: jsonObject?.firstString("message", "reason", "error")
                ?: if (rawType == "abort") "Aborted" else "Agent error",
        )
        else -> if (rawType.startsWith("tool-")) {
            // Tool fields are read from data first and then from a nested "output" object, found
            // under data or at the top level.
            val output = data?.firstObject("output") ?: jsonObject?.firstObject("output")
            val errorMessage = data?.firstString("error", "error_message", "errorMessage") ?: output?.firstString("error", "error_message", "errorMessage")
            // With no state anywhere, "tool-output-available" counts as complete and every other
            // tool part as running.
            val state = data?.firstString("state", "status") ?: output?.firstString("state", "status") ?: if (rawType == "tool-output-available") "complete" else "running"
            // Any non-blank error string, or an error field in data or output, marks the tool
            // FAILED whatever its state says.
            val activityStatus = when {
                !errorMessage.isNullOrBlank() -> FastActivityStatus.FAILED
                data?.hasErrorField() == true -> FastActivityStatus.FAILED
                output?.hasErrorField() == true -> FastActivityStatus.FAILED
                else -> fastActivityStatus(state)
            }
            // Unlike the data-activity branch, raw here is the whole part JSON, not just data.
            FastMessagePart.Activity(
                id = id,
                name = data?.firstString("toolName", "tool_name", "name", "label")
                    ?: output?.firstString("toolName", "tool_name", "name", "label")
                    ?: rawType,
                status = activityStatus,
                raw = FastRawJson(toString()),
                message = data?.firstString("message", "description") ?: output?.firstString("message", "description", "reason", "error"),
                progressPercent = data?.firstProgressPercent() ?: output?.firstProgressPercent(),
                sourceType = rawType,
                stage = data?.firstString("stage") ?: output?.firstString("stage"),
                runId = data?.firstString("stageRunId", "stage_run_id")
                    ?: output?.firstString("stageRunId", "stage_run_id")
                    ?: jsonObject?.firstString("stageRunId", "stage_run_id"),
            )
        } else {
            // Unrecognised types keep the full JSON so nothing is lost for later handling.
            FastMessagePart.Unknown(id = id, type = rawType, raw = FastRawJson(toString()))
        }
    }
}

/**
 * Expands a stage progress part into one activity part per stage; any other part maps to a single part.
 */
internal fun JsonElement.toDomainParts(
    messageId: String,
    partIndex: Int,
    origin: String?,
): List<FastMessagePart> {
    // Only objects whose type is exactly "data-stage-progress" and whose data holds at least one
    // stage object are expanded; everything else, including an empty or missing stages array,
    // becomes one part.
    val jsonObject = this as? JsonObject
    if (jsonObject == null || jsonObject.firstString("type") != "data-stage-progress") {
        return listOf(toDomain(messageId = messageId, partIndex = partIndex, origin = origin))
    }

    val data = jsonObject.firstObject("data") ?: jsonObject
    val stages = data.firstArray("stages")
        .orEmpty()
        .mapNotNull { element -> element as? JsonObject }
    if (stages.isEmpty()) {
        return listOf(toDomain(messageId = messageId, partIndex = partIndex, origin = origin))
    }

    val basePartId = jsonObject.firstString("id", "partId", "part_id").nonBlankOrNull()
        ?: "$messageId:part:$partIndex"
    val stageRunId = data.firstString("stageRunId", "stage_run_id")
        ?: jsonObject.firstString("stageRunId", "stage_run_id")
    val raw = FastRawJson(toString())

    // Each stage gets "<baseId>:<stage name>", or its index when unnamed: base "m1:part:0" with
    // stages "render" and an unnamed second gives "m1:part:0:render" and "m1:part:0:1". All share
    // the whole part's raw JSON, the part-level run id and the base id as sourcePartId.
    return stages.mapIndexed { stageIndex, stage ->
        val stageKey = stage.firstString("stage") ?: stageIndex.toString()
        stage.toActivityPart(
            id = "$basePartId:$stageKey",
            rawType = "data-stage-progress",
            raw = raw,
            stageRunId = stageRunId,
            sourcePartId = basePartId,
        )
    }
}

/**
 * Text parts carry type and text; file parts carry type, mediaType and url, with filename only
 * when set. Metadata is stored as a JSON string and re-parsed here; if it does not parse, the
 * "metadata" key is omitted instead of failing the request.
 */
internal fun FastChatCommand.toDto(json: Json = FastRetrofitFactory.DEFAULT_JSON): FastChatRequestDto {
    val parts = message.parts.map { part ->
        when (part) {
            is FastOutgoingMessagePart.Text -> buildJsonObject {
                put("type", "text")
                put("text", part.text)
            }
            is FastOutgoingMessagePart.File -> buildJsonObject {
                put("type", "file")
                put("mediaType", part.mediaType)
                part.filename?.let { put("filename", it) }
                put("url", part.url)
                part.metadata?.let { metadata ->
                    runCatching { json.parseToJsonElement(metadata.value) }
                        .getOrNull()
                        ?.let { metadataElement -> put("metadata", metadataElement) }
                }
            }
        }
    }
    // FastChatRequestDto.create takes these arguments by position, so their order must match its
    // parameters.
    return FastChatRequestDto.create(
        threadId,
        FastChatMessageDto(
            id = message.id,
            parts = parts,
        ),
        clientRunId,
        projectId,
        businessId,
        agentKind,
    )
}

/**
 * Matching ignores case; null or any other role becomes UNKNOWN.
 */
private fun String?.toFastMessageRole(): FastMessageRole = when (this?.lowercase()) {
    "user" -> FastMessageRole.USER
    "assistant" -> FastMessageRole.ASSISTANT
    "system" -> FastMessageRole.SYSTEM
    else -> FastMessageRole.UNKNOWN
}

/**
 * The step may sit at the top level or inside a "detail" object; the top level wins.
 */
private fun JsonObject.activityStep(): String? = firstString("step") ?: firstObject("detail")?.firstString("step")

/**
 * Picks the last object in "stages"; with no stages array or no object entries the object itself
 * is returned.
 */
private fun JsonObject.latestStageProgressEntry(): JsonObject =
    firstArray("stages")
        ?.mapNotNull { element -> element as? JsonObject }
        ?.lastOrNull()
        ?: this

/**
 * Naming prefers the stage, then title or label, then the part type, and status resolves status,
 * step, state in that order, as in the single-part path; here "label" is also tried as the
 * message.
 */
private fun JsonObject.toActivityPart(
    id: String,
    rawType: String,
    raw: FastRawJson,
    stageRunId: String?,
    sourcePartId: String?,
): FastMessagePart.Activity {
    val step = activityStep()
    val stage = firstString("stage")
    val state = firstString("status")
    return FastMessagePart.Activity(
        id = id,
        name = stage ?: firstString("title", "label") ?: rawType,
        status = fastActivityStatus(state ?: step ?: firstString("state")),
        raw = raw,
        message = firstString("message", "subtitle", "description", "label"),
        progressPercent = firstProgressPercent(),
        sourceType = rawType,
        step = step,
        rawStatus = state,
        stage = stage,
        runId = stageRunId,
        sourcePartId = sourcePartId,
    )
}

/**
 * Comparison is case-insensitive, so "Succeeded" maps to COMPLETED; null and unlisted values map
 * to UNKNOWN.
 */
private fun fastActivityStatus(value: String?): FastActivityStatus =
    when (value?.lowercase()) {
        "queued", "not_started" -> FastActivityStatus.QUEUED
        "pending" -> FastActivityStatus.PENDING
        "pending_review" -> FastActivityStatus.PENDING_REVIEW
        "running", "generating", "streaming", "retrying", "submitted" -> FastActivityStatus.RUNNING
        "completed", "succeeded", "success", "done", "complete", "end", "approved" -> FastActivityStatus.COMPLETED
        "failed", "error" -> FastActivityStatus.FAILED
        "cancelled", "canceled", "aborted", "abort" -> FastActivityStatus.CANCELLED
        "warning" -> FastActivityStatus.WARNING
        else -> FastActivityStatus.UNKNOWN
    }

// Value of the first key that is present, whatever its type.
private fun JsonObject.first(vararg keys: String): JsonElement? = keys.firstNotNullOfOrNull { key -> this[key] }

/**
 * Because first stops at the first key present, a non-primitive value there yields null without
 * trying later keys: {"text": {}, "content": "hi"} gives null for ("text", "content"). JSON null
 * also gives null, and numbers come back as their text, so {"id": 5} gives "5".
 */
private fun JsonObject.firstString(vararg keys: String): String? = (first(*keys) as? JsonPrimitive)?.contentOrNull

/**
 * Trims and returns null for empty input. Protocol-relative URLs get "https:", absolute http or
 * https URLs pass through, and root-relative paths are joined to origin after trailing slashes are
 * removed from it, avoiding a double slash. Relative paths with no origin and any other text come
 * back unchanged.
 */
fun normalizeFastMediaUrl(value: String?, origin: String?): String? =
    value
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?.let { url ->
            when {
                url.startsWith("//") -> "https:$url"
                url.startsWith("http://") || url.startsWith("https://") -> url
                url.startsWith("/") && origin != null -> origin.trimEnd('/') + url
                else -> url
            }
        }

// The same normalisation in extension form, as the final-render mappers call it.
@JvmName("normalizeFastMediaUrlExt")
fun String?.normalizeFastMediaUrl(origin: String?): String? = normalizeFastMediaUrl(this, origin)

/**
 * Reads the primitive's content, so only true or false text yields a value; anything else gives
 * null.
 */
private fun JsonObject.firstBoolean(vararg keys: String): Boolean? = (first(*keys) as? JsonPrimitive)?.booleanOrNull

/**
 * Fractional or out-of-range numbers give null rather than being truncated.
 */
private fun JsonObject.firstInt(vararg keys: String): Int? = (first(*keys) as? JsonPrimitive)?.intOrNull

private fun JsonObject.firstDouble(vararg keys: String): Double? = (first(*keys) as? JsonPrimitive)?.doubleOrNull

/**
 * A nested progress object with percent or percentage wins over flat keys; if "progress" is an
 * object lacking both, the flat lookup still stops at that object and yields null. The value is
 * rounded and clamped, so 99.6 becomes 100, 150 becomes 100 and -3 becomes 0.
 */
private fun JsonObject.firstProgressPercent(): Int? {
    val value = firstObject("progress")?.firstDouble("percent", "percentage")
        ?: firstDouble("progress", "progress_percent", "progressPercent")
    return value?.roundToInt()?.coerceIn(0, 100)
}

private fun JsonObject.firstObject(vararg keys: String): JsonObject? = runCatching {
    keys.firstNotNullOfOrNull { key -> this[key]?.jsonObject }
}.getOrNull()

/**
 * Same rule as firstObject: a present non-array value under an earlier key makes the whole lookup
 * null.
 */
private fun JsonObject.firstArray(vararg keys: String): List<JsonElement>? = runCatching {
    keys.firstNotNullOfOrNull { key -> this[key]?.jsonArray?.toList() }
}.getOrNull()

/**
 * Plain text keys are tried before reasoning detail arrays, snake_case before camelCase.
 */
private fun JsonObject.reasoningText(): String? = firstString("delta", "text", "reasoning_content", "reasoningContent", "content")
    ?: reasoningDetailsText("reasoning_details")
    ?: reasoningDetailsText("reasoningDetails")

/**
 * Joins the text of each detail object with no separator, skipping blank entries; an all-blank or
 * empty array gives null so the caller keeps looking.
 */
private fun JsonObject.reasoningDetailsText(key: String): String? = firstArray(key)
    ?.mapNotNull { element ->
        (element as? JsonObject)
            ?.firstString("text", "content")
            ?.takeIf { text -> text.isNotBlank() }
    }
    ?.joinToString(separator = "")
    ?.takeIf { text -> text.isNotBlank() }

/**
 * A key counts as an error only when its value is neither JSON null nor a blank primitive; objects
 * and arrays always count.
 */
private fun JsonObject.hasErrorField(): Boolean = listOf("error", "error_message", "errorMessage").any { key ->
    val value = this[key] ?: return@any false
    if (value is JsonNull) return@any false
    if (value is JsonPrimitive && value.contentOrNull.isNullOrBlank()) return@any false
    true
}

/**
 * Missing fields get defaults: the id falls back to "option-<index>", the label to the id, enabled
 * to true and isCurrent to false.
 */
private fun modelOption(index: Int, element: JsonElement): FastModelOption? {
    val option = element as? JsonObject ?: return null
    val id = option.firstString("id", "model_id", "modelId", "name") ?: "option-$index"
    return FastModelOption(
        id = id,
        label = option.firstString("label", "name", "title") ?: id,
        credits = option.firstInt("credits", "credit_cost", "creditCost", "total_credits"),
        enabled = option.firstBoolean("enabled", "selectable") ?: true,
        averageCredits = option.firstDouble("average_credits", "averageCredits"),
        isCurrent = option.firstBoolean("selected", "is_current", "isCurrent") ?: false,
    )
}

/**
 * Trims before testing, so "  " becomes null and " a " becomes "a"; every id fallback in this file
 * relies on that.
 */
private fun String?.nonBlankOrNull(): String? = this?.trim()?.takeIf { value -> value.isNotEmpty() }
