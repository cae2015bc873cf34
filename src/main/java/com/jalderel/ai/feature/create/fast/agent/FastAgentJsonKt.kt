/*
 * Reads loosely shaped JSON event payloads in which one value may appear under several key
 * spellings. Each firstX accessor tries its names in order and returns the first value of the
 * right kind. hasError, progressPercent and activityKey build on these accessors to give an error
 * flag, a clamped percent and a per-event key. Two mappers turn free-form status and role strings
 * into enums.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastActivityStatus
import com.jalderel.ai.spec.fast.agent.FastMessageRole
import kotlin.math.roundToInt
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

/**
 * Blank input becomes null and other input is trimmed, so "  " gives null and " a " gives "a".
 */
fun trimToNull(value: String?): String? = value?.trim()?.ifEmpty { null }

fun JsonObject.firstString(vararg names: String): String? {
    for (name in names) {
        // A JsonNull entry has no content and an object or array fails the cast, so in both cases
        // the loop moves on to the next name. A number primitive returns its text, so 5 gives "5".
        val value = (this[name] as? JsonPrimitive)?.contentOrNull
        if (value != null) return value
    }
    return null
}

fun JsonObject.firstObject(vararg names: String): JsonObject? {
    for (name in names) {
        // jsonObject throws when the element is not an object. runCatching turns that into null,
        // so a name that holds the wrong type falls through to the next name.
        val value = runCatching { this[name]?.jsonObject }.getOrNull()
        if (value != null) return value
    }
    return null
}

fun JsonObject.firstArray(vararg names: String): List<JsonElement>? {
    for (name in names) {
        // This works like firstObject but for arrays. The elements come back as a List.
        val value = runCatching { this[name]?.jsonArray?.toList() }.getOrNull()
        if (value != null) return value
    }
    return null
}

fun JsonObject.firstInt(vararg names: String): Int? {
    for (name in names) {
        // A primitive whose content does not parse as an Int, such as 4.5, gives null, and the
        // next name is tried.
        val value = (this[name] as? JsonPrimitive)?.intOrNull
        if (value != null) return value
    }
    return null
}

fun JsonObject.firstDouble(vararg names: String): Double? {
    for (name in names) {
        val value = (this[name] as? JsonPrimitive)?.doubleOrNull
        if (value != null) return value
    }
    return null
}

fun JsonObject.firstLong(vararg names: String): Long? {
    for (name in names) {
        val value = (this[name] as? JsonPrimitive)?.longOrNull
        if (value != null) return value
    }
    return null
}

fun JsonObject.firstBoolean(vararg names: String): Boolean? {
    for (name in names) {
        val value = (this[name] as? JsonPrimitive)?.booleanOrNull
        if (value != null) return value
    }
    return null
}

// Any non-null error entry counts, except primitives whose content is missing or blank.
fun JsonObject.hasError(): Boolean {
    return listOf("error", "error_message", "errorMessage").any { name ->
        val value = this[name]
        // For example, {"error": ""} gives false. Both {"error": {}} and {"error": false} give
        // true, because an object counts and "false" is not blank.
        value != null && value !is JsonNull && (value !is JsonPrimitive || !value.contentOrNull.isNullOrBlank())
    }
}

fun JsonObject.progressPercent(): Int? {
    // A nested "progress" object takes priority. If "progress" is itself an object that has no
    // percent field, the flat lookup of "progress" fails the primitive cast and falls through to
    // progress_percent.
    val progress = firstObject("progress")
        ?.firstDouble("percent", "percentage")
        ?: firstDouble("progress", "progress_percent", "progressPercent")
    // The value is rounded, then clamped: 45.6 gives 46, 130 gives 100 and -3 gives 0.
    return progress?.roundToInt()?.coerceIn(0, 100)
}

/**
 * Example: thread "t1", type "data-stage-progress", stage "plan" and step "2" give
 * "t1:data-stage-progress:plan:2". With neither stage nor step, the empty join is dropped and the
 * key is "t1:data-stage-progress". Events of that type in the thread then share that one key.
 */
fun activityKey(data: JsonObject, threadId: String, eventType: String): String {
    val id = when (eventType) {
        "data-agent-activity" -> data.firstString("stage", "title", "label")
        "data-review-request" -> data.firstString("target_id", "targetId", "id")
        "data-stage-progress" -> listOfNotNull(
            data.firstString("stage"),
            data.firstString("step"),
        ).joinToString(":")

        else -> data.firstString("toolCallId", "tool_call_id", "stage", "target_id", "targetId")
    }
    return listOfNotNull(threadId, eventType, trimToNull(id)).joinToString(":")
}

/**
 * The input is lowercased before matching, so "DONE" maps to COMPLETED. Null or an unrecognised
 * word maps to UNKNOWN.
 */
fun String?.toActivityStatus(): FastActivityStatus = when (this?.lowercase()) {
    "queued", "not_started" -> FastActivityStatus.QUEUED
    "pending" -> FastActivityStatus.PENDING
    "running", "streaming", "generating", "submitted", "retrying" -> FastActivityStatus.RUNNING
    "warning" -> FastActivityStatus.WARNING
    "completed", "complete", "succeeded", "success", "end", "done", "approved" -> FastActivityStatus.COMPLETED
    "failed", "error" -> FastActivityStatus.FAILED
    "cancelled", "canceled", "aborted", "abort" -> FastActivityStatus.CANCELLED
    "pending_review" -> FastActivityStatus.PENDING_REVIEW
    else -> FastActivityStatus.UNKNOWN
}

/**
 * The match ignores case. Null or any other word returns the caller's fallback.
 */
fun String?.toMessageRole(fallback: FastMessageRole): FastMessageRole = when (this?.lowercase()) {
    "user" -> FastMessageRole.USER
    "assistant" -> FastMessageRole.ASSISTANT
    "system" -> FastMessageRole.SYSTEM
    else -> fallback
}
