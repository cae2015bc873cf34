/*
 * Helpers for hand-written Fast Agent serializers. Decoding reads the whole input as one
 * JsonObject, then typed lookups pull fields out, each accepting alternative key names. Encoding
 * writes a prebuilt JsonElement. Both directions throw SerializationException outside a JSON
 * format.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.SerializationException
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

internal fun Decoder.decodeFastJsonObject(): Pair<JsonDecoder, JsonObject> {
    // Fast Agent DTO 解码需要 JsonDecoder，同时返回解码器和整个 JSON 对象。
    val jsonDecoder = this as? JsonDecoder
        ?: throw SerializationException("Fast Agent DTOs require JSON decoding")
    // Consumes the entire value and throws if it is not a JSON object.
    return jsonDecoder to jsonDecoder.decodeJsonElement().jsonObject
}

internal fun Encoder.encodeFastJsonElement(element: JsonElement) {
    // 直接按 JsonElement 写出，需要 JsonEncoder。
    val jsonEncoder = this as? JsonEncoder
        ?: throw SerializationException("Fast Agent DTOs require JSON encoding")
    jsonEncoder.encodeJsonElement(element)
}

/**
 * Keys are tried in order, and the first key present wins even when its value is JSON null: with
 * {"a":null,"b":1}, keys ("a","b") yield JsonNull, not 1.
 */
internal fun JsonObject.element(vararg keys: String): JsonElement? =
    keys.firstNotNullOfOrNull { key -> this[key] }

internal fun JsonObject.string(vararg keys: String): String? =
    (element(*keys) as? JsonPrimitive)?.contentOrNull

/**
 * Parses the primitive's content, so a non-numeric or out-of-range value such as 3000000000 gives
 * null.
 */
internal fun JsonObject.int(vararg keys: String): Int? =
    (element(*keys) as? JsonPrimitive)?.intOrNull

internal fun JsonObject.long(vararg keys: String): Long? =
    (element(*keys) as? JsonPrimitive)?.longOrNull

internal fun JsonObject.double(vararg keys: String): Double? =
    (element(*keys) as? JsonPrimitive)?.doubleOrNull

internal fun JsonObject.boolean(vararg keys: String): Boolean? =
    (element(*keys) as? JsonPrimitive)?.booleanOrNull

/**
 * A value of the wrong type becomes null instead of throwing, and later keys are not tried.
 */
internal fun JsonObject.objectValue(vararg keys: String): JsonObject? =
    runCatching { element(*keys)?.jsonObject }.getOrNull()

internal fun JsonObject.array(vararg keys: String): List<JsonElement>? =
    runCatching { element(*keys)?.jsonArray?.toList() }.getOrNull()
