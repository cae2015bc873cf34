package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

object JsonFields {
    val json = Json { ignoreUnknownKeys = true }

    // Top-level string fields only; non-string primitives are ignored.
    fun getString(value: JsonObject, vararg keys: String): String? = keys.firstNotNullOfOrNull { key ->
        (value[key] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
    }

    /**
     * Numeric strings such as "1.5" also parse. NaN and infinities count as absent, so the next
     * key is tried.
     */
    fun getDouble(value: JsonObject, vararg keys: String): Double? = keys.firstNotNullOfOrNull { key ->
        (findElement(value, key) as? JsonPrimitive)?.doubleOrNull?.takeIf { it.isFinite() }
    }

    // Looks the key up directly, then depth-first in nested objects and objects inside arrays.
    fun findElement(value: JsonObject, key: String): JsonElement? {
        // A key that is present always wins over nested matches, even when its value is JSON null,
        // because null is a JsonPrimitive and stops the search.
        value[key]?.let { return it }
        value.values.forEach { item ->
            val found = when (item) {
                is JsonObject -> findElement(item, key)
                is JsonArray -> item.firstNotNullOfOrNull { element ->
                    (element as? JsonObject)?.let { findElement(it, key) }
                }
                else -> null
            }
            if (found != null) return found
        }
        return null
    }

    fun getInt(value: JsonObject, vararg keys: String): Int? = keys.firstNotNullOfOrNull { key ->
        val primitive = findElement(value, key) as? JsonPrimitive ?: return@firstNotNullOfOrNull null
        // A fractional value is truncated toward zero, so 2.9 gives 2. Values beyond the Int range
        // clamp to Int.MAX_VALUE or Int.MIN_VALUE.
        primitive.intOrNull ?: primitive.doubleOrNull?.takeIf(Double::isFinite)?.toInt()
    }

    /**
     * Malformed JSON, or a top level that is not an object, yields null instead of throwing.
     */
    fun parsePayloadObject(asset: FastWorkspaceAsset): JsonObject? = asset.payload
        ?.let { raw -> runCatching { json.parseToJsonElement(raw) as? JsonObject }.getOrNull() }

    fun getObjectList(value: JsonObject, vararg keys: String): List<JsonObject> {
        // An empty array, or one holding no objects, falls through to the next key.
        keys.forEach { key ->
            (findElement(value, key) as? JsonArray)
                ?.mapNotNull { it as? JsonObject }
                ?.takeIf { it.isNotEmpty() }
                ?.let { return it }
        }
        return emptyList()
    }

    fun getObject(value: JsonObject, vararg keys: String): JsonObject? {
        keys.forEach { key ->
            (findElement(value, key) as? JsonObject)?.let { return it }
        }
        return null
    }

    /**
     * Unlike getString, this searches nested objects and also returns numbers and booleans as
     * text.
     */
    fun getPrimitiveText(value: JsonObject, vararg keys: String): String? = keys.firstNotNullOfOrNull { key ->
        (findElement(value, key) as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
    }

    // Accepts either an array of strings or a single string separated by ',' or '·'.
    fun getStringList(value: JsonObject, vararg keys: String): List<String> {
        keys.forEach { key ->
            val values = when (val element = findElement(value, key)) {
                is JsonArray -> element.mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf(String::isNotEmpty) }
                is JsonPrimitive -> element.contentOrNull
                    ?.split(',', '·')
                    ?.map(String::trim)
                    ?.filter(String::isNotEmpty)
                    .orEmpty()
                else -> emptyList()
            }
            if (values.isNotEmpty()) return values
        }
        return emptyList()
    }
}
