/*
 * Strict JsonObject field readers used by the replay decoder. The required and optional helpers
 * throw INVALID_MANIFEST naming the key when a value is missing or has the wrong JSON type; the
 * optional ones return null only when the key is absent. The payload helpers never throw and
 * return null instead. Every integer read goes through integralLongOrNull, which accepts only
 * unquoted numbers with no fractional part.
 */
@file:JvmName("FastReplayTransportContractKt")

package com.jalderel.ai.network.api

import java.math.BigDecimal
import java.math.BigInteger
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

internal fun JsonObject.requiredObject(key: String): JsonObject =
    this[key] as? JsonObject ?: invalidField(key)

/**
 * An explicit JSON null is present but not an array, so it throws.
 */
internal fun JsonObject.optionalArray(key: String): JsonArray? {
    val element = this[key] ?: return null
    return element as? JsonArray ?: invalidField(key)
}

internal fun JsonObject.requiredArray(key: String): JsonArray =
    this[key] as? JsonArray ?: invalidField(key)

/**
 * An empty string is treated the same as a missing key.
 */
internal fun JsonObject.requiredString(key: String): String =
    this[key]?.strictString()?.takeIf { it.isNotEmpty() } ?: invalidField(key)

/**
 * Unlike optionalNonEmptyString, this accepts an empty string.
 */
internal fun JsonObject.optionalString(key: String): String? {
    val element = this[key] ?: return null
    return element.strictString() ?: invalidField(key)
}

internal fun JsonObject.optionalNonEmptyString(key: String): String? {
    if (!containsKey(key)) return null
    return strictString(key)?.takeIf { it.isNotEmpty() } ?: invalidField(key)
}

/**
 * A quoted "true" fails the isString check, and JSON null has no boolean value, so both throw.
 */
internal fun JsonObject.optionalBoolean(key: String): Boolean? {
    val element = this[key] ?: return null
    val primitive = element as? JsonPrimitive
    return primitive
        ?.takeIf { !it.isString }
        ?.booleanOrNull
        ?: invalidField(key)
}

internal fun JsonObject.optionalInt(key: String): Int? {
    if (!containsKey(key)) return null
    return strictInt(key) ?: invalidField(key)
}

/**
 * For example, 12.0 gives 12, while -1 and "12" both throw.
 */
internal fun JsonObject.requiredNonNegativeLong(key: String): Long =
    (this[key] as? JsonPrimitive)
        ?.integralLongOrNull()
        ?.takeIf { it >= 0 }
        ?: invalidField(key)

private fun JsonObject.strictString(key: String): String? =
    (this[key] as? JsonPrimitive)
        ?.takeIf { it.isString }
        ?.content

/**
 * The range check stops toInt from wrapping: 3000000000 gives null instead of a negative Int.
 */
internal fun JsonObject.strictInt(key: String): Int? =
    (this[key] as? JsonPrimitive)
        ?.integralLongOrNull()
        ?.takeIf { it in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong() }
        ?.toInt()

internal fun JsonObject.payloadString(key: String): String? =
    (this[key] as? JsonPrimitive)
        ?.takeIf { it.isString }
        ?.content
        ?.takeIf { it.isNotEmpty() }

internal fun JsonObject.payloadBoolean(key: String): Boolean? =
    (this[key] as? JsonPrimitive)?.takeIf { !it.isString }?.booleanOrNull

internal fun JsonObject.payloadInt(key: String): Int? =
    (this[key] as? JsonPrimitive)
        ?.integralLongOrNull()
        ?.takeIf { it in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong() }
        ?.toInt()

/**
 * Traces: 1e3 strips to scale -3 and returns 1000; 2.50 strips to 2.5 with scale 1 and returns
 * null; JSON null and booleans do not parse as decimals; integers beyond Long range make
 * longValueExact throw, giving null.
 */
private fun JsonPrimitive.integralLongOrNull(): Long? {
    if (isString) return null
    val decimal = content.toBigDecimalOrNull() ?: return null
    // Zero is normalized separately so that its scale is always 0.
    val normalized = if (decimal.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else decimal.stripTrailingZeros()
    // A positive scale after stripping means nonzero fractional digits remain.
    if (normalized.scale() > 0) return null
    return runCatching { decimal.longValueExact() }.getOrNull()
}

/**
 * Element-level string read, used for diagnostics items; empty strings are returned as they are.
 */
internal fun JsonElement.strictString(): String? =
    (this as? JsonPrimitive)?.takeIf { it.isString }?.content

/**
 * The message names only the key, not the offending value.
 */
private fun invalidField(key: String): Nothing {
    throw FastReplayContractException(
        FastReplayContractErrorCode.INVALID_MANIFEST,
        "Replay field '$key' is invalid or missing.",
    )
}
