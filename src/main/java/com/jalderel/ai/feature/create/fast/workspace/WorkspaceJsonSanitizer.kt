/*
 * Shrinks a JSON object into a bounded string. toBoundedString calls sanitizeElement at depth 0,
 * which dispatches on element kind and recurses with depth + 1. Strings are trimmed and capped,
 * and blank strings and emptied containers are dropped. Containers at the depth limit become
 * one-field summaries, long arrays and objects keep a prefix plus a count of what was cut, and
 * over-long output is wrapped in a preview object.
 */
package com.jalderel.ai.feature.create.fast.workspace

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

object WorkspaceJsonSanitizer {
    private const val SNAPSHOT_CHAR_LIMIT = 20000
    private const val STRING_CHAR_LIMIT = 800
    /**
     * With the root at depth 0, any array or object reached at depth 4 is summarized instead of
     * expanded.
     */
    private const val OBJECT_DEPTH_LIMIT = 4
    private const val ARRAY_ITEM_LIMIT = 8
    private const val OBJECT_FIELD_LIMIT = 24

    @JvmField
    val json: Json =
        Json {
            // Omits null properties when encoding and tolerates extra keys when decoding.
            explicitNulls = false
            ignoreUnknownKeys = true
        }

    @JvmStatic
    fun <T> limitList(values: List<T>): List<T> = values.take(ARRAY_ITEM_LIMIT)

    /** Renders the sanitized snapshot, replacing it with a truncated preview when it is too long. */
    @JvmStatic
    fun toBoundedString(snapshot: JsonObject): String {
        // A null result means every field was dropped, so the output becomes an empty object.
        val sanitized = sanitizeElement(snapshot, depth = 0) ?: JsonObject(emptyMap())
        val rendered = sanitized.toString()
        if (rendered.length <= SNAPSHOT_CHAR_LIMIT) {
            return rendered
        }

        // For example, a 25,000-character result yields a 20,000-character preview and
        // originalLength 25000.
        val preview = rendered.take(SNAPSHOT_CHAR_LIMIT)
        return JsonObject(
                mapOf(
                    "truncated" to JsonPrimitive(true),
                    "preview" to JsonPrimitive(preview),
                    "originalLength" to JsonPrimitive(rendered.length),
                )
            )
            .toString()
    }

    @JvmStatic
    fun sanitizeElement(
        element: JsonElement,
        depth: Int,
    ): JsonElement? =
        when (element) {
            JsonNull -> element
            is JsonPrimitive -> sanitizePrimitive(element)
            is JsonArray -> sanitizeArray(element, depth)
            is JsonObject -> sanitizeObject(element, depth)
        }

    private fun sanitizePrimitive(primitive: JsonPrimitive): JsonPrimitive? {
        // Numbers and booleans pass through unchanged; a 900-character string becomes its first
        // 800 characters plus three dots, and a blank string returns null so its parent drops it.
        if (!primitive.isString) return primitive
        return primitive.contentOrNull
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { value ->
                JsonPrimitive(
                    if (value.length > STRING_CHAR_LIMIT) {
                        "${value.take(STRING_CHAR_LIMIT)}..."
                    } else {
                        value
                    }
                )
            }
    }

    private fun sanitizeArray(
        array: JsonArray,
        depth: Int,
    ): JsonElement? {
        if (depth >= OBJECT_DEPTH_LIMIT) {
            return JsonObject(mapOf("arrayLength" to JsonPrimitive(array.size)))
        }

        val values =
            array.asSequence()
                .take(ARRAY_ITEM_LIMIT)
                .mapNotNull { sanitizeElement(it, depth + 1) }
                .toMutableList()
        // JsonNull items are kept, but blank strings among the first eight are dropped; with 11
        // items, 8 are processed and a marker with truncatedCount 3 is appended.
        if (array.size > ARRAY_ITEM_LIMIT) {
            values += JsonObject(mapOf("truncatedCount" to JsonPrimitive(array.size - ARRAY_ITEM_LIMIT)))
        }
        return values.takeIf { it.isNotEmpty() }?.let { JsonArray(it) }
    }

    private fun sanitizeObject(
        obj: JsonObject,
        depth: Int,
    ): JsonElement? {
        if (depth >= OBJECT_DEPTH_LIMIT) {
            // Only the first 12 key names are kept, without their values.
            return JsonObject(mapOf("objectKeys" to JsonArray(obj.keys.take(OBJECT_FIELD_LIMIT / 2).map { JsonPrimitive(it) })))
        }

        val accumulator = linkedMapOf<String, JsonElement>()
        obj.entries.asSequence()
            .filterNot { it.value is JsonNull }
            .take(OBJECT_FIELD_LIMIT)
            .forEach { (key, value) ->
                sanitizeElement(value, depth + 1)?.let { accumulator[key] = it }
            }
        // Non-null fields are counted separately, because the loop above stops after 24 and also
        // skips fields whose sanitized value is null.
        val nonNullFieldCount = obj.values.count { it !is JsonNull }
        if (nonNullFieldCount > OBJECT_FIELD_LIMIT) {
            accumulator["truncatedFieldCount"] = JsonPrimitive(nonNullFieldCount - OBJECT_FIELD_LIMIT)
        }
        return accumulator.takeIf { it.isNotEmpty() }?.let(::JsonObject)
    }
}

/** The sanitizer under the name the feedback builder uses. */
typealias AgentStudioJson = WorkspaceJsonSanitizer
