/*
 * Converts between the fast final render domain models and their network DTOs. Outgoing queries,
 * saves and render requests are copied field by field into request DTOs, and an empty flow index
 * is sent as null. Incoming details are mapped back after their flow index is checked against the
 * one requested. Private helpers normalize loosely typed JSON: style configs, video info, truthy
 * error codes and FastJsonValue trees. Slice times are converted from milliseconds to seconds.
 */
package com.jalderel.ai.network.api.dto

import com.jalderel.ai.spec.fast.final_.FastJsonValue
import com.jalderel.ai.spec.fast.final_.FastLegacySliceVideo
import com.jalderel.ai.spec.fast.final_.FastLegacyTaskDetail
import com.jalderel.ai.spec.fast.final_.FastLegacyTaskDetailQuery
import com.jalderel.ai.spec.fast.final_.FastLegacyTaskStatus
import com.jalderel.ai.spec.fast.final_.FastLegacyVideoInfo
import com.jalderel.ai.spec.fast.final_.FastLegacyVideoResolution
import com.jalderel.ai.spec.fast.final_.FastMergeConfig
import com.jalderel.ai.spec.fast.final_.FastMergeConfigQuery
import com.jalderel.ai.spec.fast.final_.FastMergeConfigSave
import com.jalderel.ai.spec.fast.final_.FastMergeFlowIndex
import com.jalderel.ai.spec.fast.final_.FastMergeRenderCreate
import com.jalderel.ai.spec.fast.final_.FastMergeRenderCreateResult
import com.jalderel.ai.spec.fast.final_.FastMergeRenderTaskDetail
import com.jalderel.ai.spec.fast.final_.FastMergeRenderTaskDetailQuery
import com.jalderel.ai.spec.fast.final_.FastMergeRenderTaskStatus
import com.jalderel.ai.spec.fast.final_.FastRenderStyleConfig
import com.jalderel.ai.spec.fast.final_.FastVersionedTaskDetail
import com.jalderel.ai.spec.fast.final_.FastVersionedTaskDetailQuery
import com.jalderel.ai.spec.fast.final_.FastVersionedVideoSlice
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull
import java.math.BigDecimal

private const val FAST_FINAL_BUSINESS_TYPE = 12

private fun FastVersionedVideoSliceDto.toDomainOrNull(): FastVersionedVideoSlice? {
    return FastVersionedVideoSlice(
        id = id,
        jobId = jobId,
        taskStatus = status,
        coverUrl = coverUrl,
        videoUrl = generateResult
            ?.takeIf { it.isNotEmpty() }
            ?: return null,
        rangeStartSeconds = rangeStartMs.finiteMillisecondsToSeconds(),
        rangeEndSeconds = rangeEndMs.finiteMillisecondsToSeconds(),
        durationSeconds = durationSeconds(),
        errorCode = errorCode,
        errorMessage = errorMessage,
        sliceProcessType = sliceProcessType,
    )
}

/**
 * Takes the first of resultDurationMs and midVideoDurationMs that is finite and positive. For
 * example, resultDurationMs 0.0 with midVideoDurationMs 4500.0 gives 4.5. If neither qualifies and
 * the range is 1000.0 to 3500.0, the result is 2.5.
 */
private fun FastVersionedVideoSliceDto.durationSeconds(): Double? {
    listOf(resultDurationMs, midVideoDurationMs).forEach { milliseconds ->
        if (milliseconds != null && milliseconds.isFinite() && milliseconds > 0.0) {
            return milliseconds / MILLISECONDS_PER_SECOND
        }
    }

    // Fall back to the slice range when no positive duration is reported.
    val start = rangeStartMs?.takeIf { it.isFinite() } ?: return null
    val end = rangeEndMs?.takeIf { it.isFinite() } ?: return null
    // A zero-length or reversed range yields null instead of a zero or negative duration.
    if (end <= start) return null
    return (end - start) / MILLISECONDS_PER_SECOND
}

/**
 * Null, NaN and infinite inputs map to null; for example, 2500.0 becomes 2.5.
 */
private fun Double?.finiteMillisecondsToSeconds(): Double? =
    this?.takeIf { it.isFinite() }?.div(MILLISECONDS_PER_SECOND)

/**
 * require throws IllegalArgumentException when the returned flowIndex differs from the requested
 * one, including a null flowIndex, which the message reports as legacy. outputVideoUrl prefers the
 * lyrics render and falls back to the plain result.
 */
fun FastVersionedTaskDetailDto.toDomain(requestedFlowIndex: String): FastVersionedTaskDetail {
    require(flowIndex == requestedFlowIndex) {
        "Agent MV version mismatch: requested $requestedFlowIndex, received ${flowIndex ?: "legacy"}"
    }
    return FastVersionedTaskDetail(
        recordId = id,
        flowUuid = flowUuid,
        flowIndex = requestedFlowIndex,
        musicUrl = musicSliceUrl,
        generatedVideoUrl = generateResult,
        generatedVideoWithLyricsUrl = generateResultWithLyrics,
        outputVideoUrl = generateResultWithLyrics ?: generateResult,
        coverUrl = coverUrl,
        taskStatus = status,
        errorMessage = errorMessage,
        aspectRatio = aspectRatio,
        type = type,
        slices = slices.orEmpty().mapNotNull { it.toDomainOrNull() },
    )
}

/**
 * A style config is accepted only when it is an object and each of these keys holds a truthy value
 * as judged by isTruthyStyleConfigValue.
 */
private val REQUIRED_STYLE_CONFIG_KEYS = setOf("overlays", "width", "height")

/**
 * Used only to parse style configs that arrive as JSON-encoded strings.
 */
private val styleConfigParser = Json {
    ignoreUnknownKeys = true
}

fun FastVersionedTaskDetailQuery.toDto(): FastVersionedTaskDetailReqDto =
    FastVersionedTaskDetailReqDto(flowUuid = flowUuid, flowIndex = flowIndex)

/**
 * These merge request mappers pass flowIndex through toMergeFlowIndexOrNull, so an empty string is
 * sent as null while a blank one is kept.
 */
fun FastMergeConfigQuery.toDto(): FastMergeConfigQueryReqDto =
    FastMergeConfigQueryReqDto(
        referenceId = referenceId,
        flowIndex = flowIndex.toMergeFlowIndexOrNull(),
    )

fun FastMergeConfigSave.toDto(): FastMergeConfigSaveReqDto =
    FastMergeConfigSaveReqDto(
        referenceId = referenceId,
        flowIndex = flowIndex.toMergeFlowIndexOrNull(),
        styleConfigJson = styleConfigJson,
    )

fun FastMergeRenderCreate.toDto(): FastMergeRenderCreateReqDto =
    FastMergeRenderCreateReqDto(
        referenceId = referenceId,
        flowIndex = flowIndex.toMergeFlowIndexOrNull(),
        styleConfigJson = styleConfigJson,
        watermark = watermark,
    )

fun FastMergeRenderTaskDetailQuery.toDto(): FastMergeRenderTaskDetailReqDto =
    FastMergeRenderTaskDetailReqDto(
        referenceId = referenceId,
        recordId = recordId,
        flowIndex = flowIndex.toMergeFlowIndexOrNull(),
    )

fun FastLegacyTaskDetailQuery.toDto(): FastLegacyTaskDetailReqDto =
    FastLegacyTaskDetailReqDto(serialNo = serialNo)

/**
 * Unlike versioned slices, legacy slices are mapped one to one without any filtering. An invalid
 * style config becomes null without failing the whole detail.
 */
fun FastLegacyTaskDetailDto.toDomain(): FastLegacyTaskDetail = FastLegacyTaskDetail(
    recordId = recordId,
    lrcConfigVersion = lrcConfigVersion,
    outputVideoUrl = outputVideoUrl,
    styleConfigVersion = styleConfigVersion,
    taskStatus = FastLegacyTaskStatus(taskStatus),
    errorCode = errCode.toTruthyDisplayStringOrNull(),
    lrcConfigJson = lrcConfigJson,
    styleConfig = styleConfigJson.toStyleConfigOrNull(),
    videoInfo = videoInfo.toLegacyVideoInfoOrNull(),
    videoUrl = videoUrl,
    aspectRatio = aspectRatio,
    musicUrl = musicUrl,
    sliceVideos = sliceVideoInfos.orEmpty().map { slice ->
        FastLegacySliceVideo(
            id = slice.id,
            videoUrl = slice.videoUrl,
            coverUrl = slice.coverUrl,
            aspectRatio = slice.aspectRatio,
            startSeconds = slice.startSeconds,
            endSeconds = slice.endSeconds,
            durationSeconds = slice.durationSeconds,
        )
    },
)

fun FastMergeConfigDataDto.toDomain(requestedFlowIndex: String?): FastMergeConfig {
    // The flow index check runs before any field is mapped, so the mapping is only reached after
    // that call returns normally.
    FastMergeFlowIndex.requireMatching(requested = requestedFlowIndex, returned = flowIndex)
    return FastMergeConfig(
        recordId = recordId,
        referenceId = referenceId,
        businessType = businessType,
        flowIndex = flowIndex,
        styleConfig = styleConfigJson.toStyleConfigOrNull(),
        isCurrent = isCurrent,
        createTime = createTime,
        updateTime = updateTime,
    )
}

/**
 * errCode and errorCode pass through the same truthy normalization, so 0, false or an empty string
 * each become null. A missing or JSON null generateInfo stays null rather than FastJsonValue.Null.
 */
fun FastMergeRenderTaskDetailDto.toDomain(requestedFlowIndex: String?): FastMergeRenderTaskDetail {
    FastMergeFlowIndex.requireMatching(requested = requestedFlowIndex, returned = flowIndex)
    return FastMergeRenderTaskDetail(
        recordId = recordId,
        referenceId = referenceId,
        businessType = businessType,
        flowIndex = flowIndex,
        styleConfig = styleConfigJson.toStyleConfigOrNull(),
        isCurrent = isCurrent,
        createTime = createTime,
        updateTime = updateTime,
        taskStatus = FastMergeRenderTaskStatus(taskStatus),
        generateResult = generateResult,
        generateInfo = generateInfo.toFastJsonValueOrNull(),
        outputVideoUrl = outputVideoUrl,
        videoUrl = videoUrl,
        url = url,
        outputFile = outputFile,
        size = size,
        fileSize = fileSize,
        errCode = errCode.toTruthyDisplayStringOrNull(),
        errMsg = errMsg,
        failReason = failReason,
        message = message,
        compatibilityErrorMessage = errorMessage,
        compatibilityErrorCode = errorCode.toTruthyDisplayStringOrNull(),
    )
}

private const val UNKNOWN_MERGE_TASK_STATUS = Int.MIN_VALUE

fun JsonElement?.toFastMergeRenderCreateResult(): FastMergeRenderCreateResult =
    FastMergeRenderCreateResult(
        recordId = when {
            // Only an unquoted integer yields a recordId. For example, 123 gives 123, while "123"
            // (quoted), 12.5 or a null receiver each give null.
            this is JsonPrimitive && !isString -> longOrNull
            else -> null
        },
    )

private fun String?.toMergeFlowIndexOrNull(): String? = this?.takeIf { value -> value.isNotEmpty() }

/**
 * The returned config keeps both the parsed tree and a serialized text form. A string such as
 * {"overlays":[],"width":720,"height":1280} is parsed, and its original text is kept. A blank
 * string or one that fails to parse gives null.
 */
private fun JsonElement?.toStyleConfigOrNull(): FastRenderStyleConfig? {
    if (this == null || this == JsonNull) return null
    // A string value carries the style config as encoded JSON and is parsed first.
    val isEncoded = this is JsonPrimitive && isString
    val serialized = if (isEncoded) {
        (this as JsonPrimitive).content.takeIf { it.isNotBlank() } ?: return null
    } else {
        // For a non-string element, its own JSON text serves as the serialized form and the
        // element itself as the tree.
        toString()
    }
    val parsed = if (isEncoded) {
        runCatching { styleConfigParser.parseToJsonElement(serialized) }.getOrNull() ?: return null
    } else {
        this
    }
    // A non-object value such as the number 5, or an object with width 0, is rejected here.
    if (!parsed.isValidParsedStyleConfig()) return null
    return FastRenderStyleConfig(toFastJsonValue(parsed), serialized)
}

/**
 * A non-object element still produces a FastLegacyVideoInfo, with null duration, resolution and
 * watermark but with raw holding the element. The watermark comes from booleanOrNull and is null
 * for any other value.
 */
private fun JsonElement?.toLegacyVideoInfoOrNull(): FastLegacyVideoInfo? {
    if (this == null || this == JsonNull) return null
    val objectInfo = this as? JsonObject
    val resolutionElement = objectInfo?.get("resolution")
    val resolutionObject = resolutionElement as? JsonObject
    val watermarkElement = objectInfo?.get("watermark")
    val watermarkPrimitive = watermarkElement as? JsonPrimitive
    return FastLegacyVideoInfo(
        duration = objectInfo?.get("duration").toFiniteDoubleOrNull(),
        resolution = resolutionObject?.let { resolution ->
            FastLegacyVideoResolution(
                width = resolution["width"].toFiniteDoubleOrNull(),
                height = resolution["height"].toFiniteDoubleOrNull(),
            )
        },
        watermark = watermarkPrimitive?.booleanOrNull,
        raw = toFastJsonValue(this),
    )
}

/**
 * Strings map to their text or to null when empty, so "0" stays "0". true maps to "true" and false
 * to null. Any numeric zero, such as 0, 0.0 or -0, maps to null. Other numbers keep their literal
 * text, and arrays or objects become their JSON text.
 */
private fun JsonElement?.toTruthyDisplayStringOrNull(): String? {
    if (this == null || this == JsonNull) return null
    if (this !is JsonPrimitive) return toString()

    if (isString) {
        return contentOrNull?.takeIf { value -> value.isNotEmpty() }
    }

    val booleanValue = booleanOrNull
    if (booleanValue != null) {
        return if (booleanValue) "true" else null
    }

    val numberValue = content.toBigDecimalOrNull()
    // compareTo is used because BigDecimal equals also compares scale, so 0.0 would not equal
    // ZERO.
    if (numberValue != null && numberValue.compareTo(BigDecimal.ZERO) == 0) {
        return null
    }

    return contentOrNull?.takeIf { value -> value.isNotEmpty() }
}

/**
 * JSON booleans are rejected first. Quoted numbers are accepted because content is read, so " 12.5
 * " gives 12.5. A quoted "NaN" parses but is then dropped by the finite check.
 */
private fun JsonElement?.toFiniteDoubleOrNull(): Double? {
    val primitive = this as? JsonPrimitive ?: return null
    if (primitive.booleanOrNull != null) return null
    val value = primitive.content.trim().takeIf { it.isNotEmpty() }
        ?.toDoubleOrNull()
        ?.takeIf { it.isFinite() }
    return value
}

private fun JsonElement.isValidParsedStyleConfig(): Boolean {
    val map = this as? JsonObject ?: return false
    return REQUIRED_STYLE_CONFIG_KEYS.all { key ->
        map[key].isTruthyStyleConfigValue()
    }
}

/**
 * Empty strings, false and numeric zero are falsy, while a number text that BigDecimal cannot
 * parse counts as truthy. Arrays and objects are truthy even when empty, so overlays [] passes.
 */
private fun JsonElement?.isTruthyStyleConfigValue(): Boolean = when (this) {
    null -> false
    JsonNull -> false
    is JsonPrimitive -> when {
        isString -> content.isNotEmpty()
        booleanOrNull != null -> booleanOrNull == true
        else -> {
            val numberValue = content.toBigDecimalOrNull()
            numberValue == null || numberValue.compareTo(BigDecimal.ZERO) != 0
        }
    }
    is JsonArray -> true
    is JsonObject -> true
}

/**
 * Null and JsonNull both give a Kotlin null here, while nested JSON nulls become
 * FastJsonValue.Null.
 */
private fun JsonElement?.toFastJsonValueOrNull(): FastJsonValue? {
    if (this == null || this == JsonNull) return null
    return toFastJsonValue(this)
}

/**
 * Converts recursively, keeping numbers as BigDecimal so large or precise values are not rounded
 * through Double. Number content that BigDecimal cannot parse becomes ZERO.
 */
private fun toFastJsonValue(element: JsonElement): FastJsonValue = when (element) {
    JsonNull -> FastJsonValue.Null
    is JsonPrimitive -> when {
        element.isString -> FastJsonValue.StringValue(element.content)
        element.booleanOrNull != null -> FastJsonValue.BooleanValue(element.booleanOrNull == true)
        else -> FastJsonValue.NumberValue(element.content.toBigDecimalOrNull() ?: BigDecimal.ZERO)
    }
    is JsonArray -> FastJsonValue.ArrayValue(element.map(::toFastJsonValue))
    is JsonObject -> FastJsonValue.ObjectValue(
        element.mapValues { (_, value) -> toFastJsonValue(value) },
    )
}

/**
 * Divisor for every millisecond to second conversion in this file.
 */
private const val MILLISECONDS_PER_SECOND = 1000.0
