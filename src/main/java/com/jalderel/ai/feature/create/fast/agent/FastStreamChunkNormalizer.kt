package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastActivityStatus
import com.jalderel.ai.spec.fast.agent.FastMessageRole
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** The stream's chunk context under the name the repository's normalizer code uses. */
internal typealias FastStreamChunkNormalizer = ChatSessionState

// Field readers the repository's chunk normalizer uses, over the JSON helpers of FastAgentJsonKt.
internal fun stringOf(obj: JsonObject, vararg names: String): String? = obj.firstString(*names)

internal fun objectOf(obj: JsonObject, vararg names: String): JsonObject? = obj.firstObject(*names)

internal fun elementsOf(obj: JsonObject, vararg names: String): List<JsonElement>? = obj.firstArray(*names)

internal fun intOf(obj: JsonObject, vararg names: String): Int? = obj.firstInt(*names)

internal fun longOf(obj: JsonObject, vararg names: String): Long? = obj.firstLong(*names)

internal fun doubleOf(obj: JsonObject, vararg names: String): Double? = obj.firstDouble(*names)

internal fun booleanOf(obj: JsonObject, vararg names: String): Boolean? = obj.firstBoolean(*names)

internal fun nonBlankOrNull(value: String?): String? = trimToNull(value)

internal fun roleOf(value: String?, fallback: FastMessageRole): FastMessageRole = value.toMessageRole(fallback)

internal fun activityStatusOf(value: String?): FastActivityStatus = value.toActivityStatus()

internal fun progressOf(obj: JsonObject): Int? = obj.progressPercent()

/** An error entry, or a status that names a failure. */
internal fun indicatesFailure(obj: JsonObject): Boolean =
    obj.hasError() || stringOf(obj, "status", "state").toActivityStatus() == FastActivityStatus.FAILED

/** A part without an id of its own is keyed by its tool call, else by its type, within the message. */
internal fun fallbackPartId(data: JsonObject, messageId: String, type: String): String =
    stringOf(data, "toolCallId", "tool_call_id")?.let { "$messageId:$type:$it" } ?: "$messageId:$type"
