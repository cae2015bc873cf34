/*
 * Reads loosely shaped JSON where one value may sit under several alternative keys, and builds
 * JSON maps back up without empty values. The first* readers try keys in order at the top level
 * only and return the first usable value, treating blank strings and non-finite numbers as absent.
 * The JsonFields get* readers search nested objects and arrays through findElement and are looser
 * about types. The put* writers fill an insertion-ordered LinkedHashMap, so call order becomes key
 * order.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.agent.FastAgentSessionState
import com.jalderel.ai.spec.fast.common.FastRawJson
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlin.math.absoluteValue

/**
 * Shared by parseObject; ignoreUnknownKeys only affects decoding into classes, so
 * parseToJsonElement reads every key either way.
 */
internal val jsonParser = Json { ignoreUnknownKeys = true }

/**
 * Keys are tried in argument order, skipping missing, non-string, null and whitespace-only values,
 * so {"url":" ","src":" a "} read with url then src gives "a".
 */
internal fun JsonObject.firstString(vararg keys: String): String? {
    for (k in keys) {
        val prim = this[k] as? JsonPrimitive ?: continue
        if (!prim.isString) continue
        prim.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
    }
    return null
}

/**
 * Quoted numbers are skipped, so "3.5" in quotes never matches; booleans and null yield no double
 * and fall through to the next key.
 */
internal fun JsonObject.firstDouble(vararg keys: String): Double? {
    for (k in keys) {
        val prim = this[k] as? JsonPrimitive ?: continue
        if (prim.isString) continue
        // The magnitude check rejects Infinity and NaN, since NaN fails every comparison; a
        // literal such as 1e400 parses to Infinity and is dropped.
        prim.doubleOrNull
            ?.takeIf { it.absoluteValue <= Double.MAX_VALUE }
            ?.let { return it }
    }
    return null
}

/**
 * Strings, nulls and non-finite numbers are dropped per element; the first key leaving at least
 * one number wins, so {"a":["x"],"b":[1,2]} read with a then b gives [1.0, 2.0].
 */
internal fun JsonObject.firstNumberList(vararg keys: String): List<Double> {
    for (k in keys) {
        val arr = this[k] as? JsonArray ?: continue
        val out = arr.mapNotNull { el ->
            val prim = el as? JsonPrimitive ?: return@mapNotNull null
            if (prim.isString) null else prim.doubleOrNull?.takeIf { it.absoluteValue <= Double.MAX_VALUE }
        }
        if (out.isNotEmpty()) return out
    }
    return emptyList()
}

internal fun JsonObject.firstStringList(vararg keys: String): List<String> {
    for (k in keys) {
        val arr = this[k] as? JsonArray ?: continue
        val out = arr.mapNotNull { el ->
            (el as? JsonPrimitive)?.let { p ->
                if (!p.isString) null else p.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
            }
        }
        if (out.isNotEmpty()) return out
    }
    return emptyList()
}

internal fun JsonObject.firstBoolean(vararg keys: String): Boolean? {
    for (k in keys) {
        val prim = this[k] as? JsonPrimitive ?: continue
        // The isString check keeps a quoted "true" from counting, because booleanOrNull would
        // otherwise parse its content.
        if (prim.isString) continue
        prim.booleanOrNull?.let { return it }
    }
    return null
}

/**
 * A string value is also tried as JSON object text, so {"meta":"{\"a\":1}"} yields {"a":1};
 * unparseable or non-object text moves on to the next key.
 */
internal fun JsonObject.firstObject(vararg keys: String): JsonObject? {
    for (k in keys) {
        when (val v = this[k]) {
            is JsonObject -> return v
            is JsonPrimitive -> if (v.isString) {
                v.contentOrNull?.let { t -> parseObject(t)?.let { return it } }
            }
            else -> {}
        }
    }
    return null
}

// Accepts a bare string URL or an object carrying url, thumbnail and duration fields.
internal fun JsonElement?.parseAssetSource(): MediaRef? = when (val v = this) {
    is JsonPrimitive -> if (!v.isString) null else v.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }?.let { MediaRef(it, null, null) }
    is JsonObject -> MediaRef(
        url = v.firstString(
            "url", "src", "href",
            "public_url", "publicUrl",
            "object_key", "objectKey",
            "payload_ref", "payloadRef",
        ),
        thumbnailUrl = v.firstString(
            "thumbnail_url", "thumbnailUrl",
            "preview_url", "previewUrl",
            "preview_object_key", "previewObjectKey",
        ),
        durationSeconds = v.firstDouble("duration_sec", "durationSeconds", "duration"),
    )
    else -> null
}

/**
 * An array holding no objects counts as missing and the next key is tried.
 */
internal fun JsonObject.firstObjectList(vararg keys: String): List<JsonObject> {
    for (k in keys) {
        val arr = this[k] as? JsonArray ?: continue
        val out = arr.mapNotNull { it as? JsonObject }
        if (out.isNotEmpty()) return out
    }
    return emptyList()
}

/** Timeline duration from start/end seconds; null when either is missing or end is not after start. */
internal fun durationSeconds(value: JsonObject): Double? {
    // Both ends are read independently through their key lists, so start_s 2 with end_time 5.5
    // gives 3.5.
    val start = value.firstDouble("start_s", "timeline_start_s", "start_time", "timelineStartS")
    val end = value.firstDouble("end_s", "timeline_end_s", "end_time", "timelineEndS")
    // Equal or reversed times yield null rather than zero or a negative duration.
    if (start != null && end != null && end > start) return end - start
    return null
}

/**
 * Null payload, malformed text and non-object JSON such as an array all give null.
 */
internal fun FastWorkspaceAsset.payloadObject(): JsonObject? =
    payload?.let { parseObject(it.value) }

/** Parses a JSON object string; returns null for malformed input or non-object values. */
internal fun parseObject(raw: String): JsonObject? =
    runCatching { jsonParser.parseToJsonElement(raw) as? JsonObject }.getOrNull()

/**
 * Single key with no fallbacks: a missing or non-array value gives an empty list.
 */
internal fun JsonObject.objectList(key: String): List<JsonObject> =
    (this[key] as? JsonArray)?.mapNotNull { it as? JsonObject } ?: emptyList()

/**
 * Whole values print without a fraction, so 3.0 becomes "3" while 2.5 stays "2.5".
 */
internal fun Double.toPlainNumberString(): String =
    if (this % 1.0 == 0.0) toLong().toString() else toString()

/** Copies the listed fields that carry a value; null when none of them do. */
internal fun JsonObject.pickFields(vararg keys: String): JsonObject? {
    // Insertion order follows the argument order, so the copy lists fields in the order asked for.
    val kept = linkedMapOf<String, JsonElement>()
    // putElement drops missing keys, JsonNull and blank string values, so picking a, b, c from
    // {"a":" ","b":2} keeps only b.
    for (key in keys) kept.putElement(key, this[key])
    if (kept.isEmpty()) return null
    return JsonObject(kept)
}

/** Picks the accepted asset marked latest, otherwise the one with the highest version. */
internal fun latestAsset(
    state: FastAgentSessionState,
    acceptedTypes: Set<String>,
): FastWorkspaceAsset? {
    var best: FastWorkspaceAsset? = null
    // An empty acceptedTypes set or no matching asset leaves best null.
    for (asset in state.assets.filter { it.type in acceptedTypes }) {
        val current = best
        if (current == null) {
            best = asset
            continue
        }
        // The candidate replaces the current pick only when it ranks strictly higher.
        val order = if (asset.isLatest != current.isLatest) {
            if (asset.isLatest == true) 1 else -1
        } else {
            (asset.version ?: 0).compareTo(current.version ?: 0)
        }
        if (order > 0) best = asset
    }
    return best
}

internal fun LinkedHashMap<String, JsonElement>.putString(key: String, value: String?) {
    // Stores the trimmed text; null or whitespace-only values leave any existing entry untouched.
    trimToNull(value)?.let { this[key] = JsonPrimitive(it) }
}

internal fun LinkedHashMap<String, JsonElement>.putDouble(key: String, value: Double?) {
    // Null, Infinity and NaN are not written.
    value?.takeIf { it.absoluteValue <= Double.MAX_VALUE }?.let { this[key] = JsonPrimitive(it) }
}

internal fun LinkedHashMap<String, JsonElement>.putBoolean(key: String, value: Boolean?) {
    // Unlike the other writers this always writes the key, storing JsonNull for a null value and
    // overwriting any earlier entry.
    this[key] = JsonPrimitive(value)
}

internal fun LinkedHashMap<String, JsonElement>.putJsonArray(key: String, values: List<JsonElement>) {
    // An empty list writes nothing and leaves any earlier entry in place.
    if (values.isNotEmpty()) this[key] = JsonArray(values)
}

internal fun LinkedHashMap<String, JsonElement>.putStringList(key: String, values: List<String>) {
    // Strings go in as given, without trimming or blank filtering; only an empty list is skipped.
    putJsonArray(key, values.map(::JsonPrimitive))
}

internal fun LinkedHashMap<String, JsonElement>.putElement(key: String, value: JsonElement?) {
    val element = value ?: return
    // Numbers and booleans have non-empty content and are kept; objects and arrays are kept even
    // when empty.
    when (element) {
        is JsonNull -> return
        is JsonPrimitive -> if (element.contentOrNull?.trim().isNullOrEmpty()) return
        else -> {}
    }
    this[key] = element
}

/**
 * Only the receiver is trimmed: "  " with fallback "x" gives "x", and the fallback is returned as
 * passed.
 */
internal fun String.trimOrDefault(fallback: String): String = trim().ifEmpty { fallback }

internal fun trimToNull(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }

// Call forms the card builders and loaders use: the value first, or the string as receiver.
@JvmName("trimToNullOf") internal fun String?.trimToNull(): String? = trimToNull(this)
@JvmName("trimOrDefaultOf") internal fun trimOrDefault(value: String, fallback: String): String = value.trimOrDefault(fallback)
@JvmName("durationSecondsOf") internal fun JsonObject.durationSeconds(): Double? = durationSeconds(this)
@JvmName("firstStringOf") internal fun firstString(value: JsonObject, vararg keys: String): String? = value.firstString(*keys)
@JvmName("firstDoubleOf") internal fun firstDouble(value: JsonObject, vararg keys: String): Double? = value.firstDouble(*keys)
@JvmName("firstNumberListOf") internal fun firstNumberList(value: JsonObject, vararg keys: String): List<Double> = value.firstNumberList(*keys)
@JvmName("firstStringListOf") internal fun firstStringList(value: JsonObject, vararg keys: String): List<String> = value.firstStringList(*keys)
@JvmName("firstBooleanOf") internal fun firstBoolean(value: JsonObject, vararg keys: String): Boolean? = value.firstBoolean(*keys)
@JvmName("firstObjectOf") internal fun firstObject(value: JsonObject, vararg keys: String): JsonObject? = value.firstObject(*keys)
@JvmName("firstObjectListOf") internal fun firstObjectList(value: JsonObject, vararg keys: String): List<JsonObject> = value.firstObjectList(*keys)
@JvmName("objectListOf") internal fun objectList(value: JsonObject, key: String): List<JsonObject> = value.objectList(key)
@JvmName("parseAssetSourceOf") internal fun parseAssetSource(value: JsonElement?): MediaRef? = value.parseAssetSource()
@JvmName("payloadObjectOf") internal fun payloadObject(asset: FastWorkspaceAsset): JsonObject? = asset.payloadObject()
@JvmName("pickFieldsOf") internal fun pickFields(value: JsonObject, vararg keys: String): JsonObject? = value.pickFields(*keys)
@JvmName("putStringOf") internal fun putString(map: LinkedHashMap<String, JsonElement>, key: String, value: String?) = map.putString(key, value)
/**
 * Keeps its JVM name; the extension putNumber further down is the one renamed to avoid the clash.
 */
internal fun putNumber(map: LinkedHashMap<String, JsonElement>, key: String, value: Double?) = map.putDouble(key, value)
@JvmName("putBooleanOf") internal fun putBoolean(map: LinkedHashMap<String, JsonElement>, key: String, value: Boolean?) = map.putBoolean(key, value)
internal fun putArray(map: LinkedHashMap<String, JsonElement>, key: String, values: List<JsonElement>) = map.putJsonArray(key, values)
@JvmName("putStringListOf") internal fun putStringList(map: LinkedHashMap<String, JsonElement>, key: String, values: List<String>) = map.putStringList(key, values)
internal fun putObject(map: LinkedHashMap<String, JsonElement>, key: String, value: JsonElement?) = map.putElement(key, value)
internal fun JsonObject.objectArray(key: String): List<JsonObject> = objectList(key)
internal fun formatOrder(value: Double): String = value.toPlainNumberString()
@JvmName("jsonObjectListOf") internal fun jsonObjectList(value: JsonObject, key: String): List<JsonObject> = value.objectList(key)
@JvmName("putNumberTo") internal fun LinkedHashMap<String, JsonElement>.putNumber(key: String, value: Double?) = putDouble(key, value)
@JvmName("putArrayTo") internal fun LinkedHashMap<String, JsonElement>.putArray(key: String, values: List<JsonElement>) = putJsonArray(key, values)

/**
 * Object-qualified access to the helpers, plus get* readers that search nested structures and
 * accept mixed types.
 */
object JsonFields {
    // A separate parser with the same setting as jsonParser, used by parsePayloadObject.
    val json = Json { ignoreUnknownKeys = true }

    // The helpers above in the object-qualified form the card builders use.
    internal fun latestAsset(state: FastAgentSessionState, acceptedTypes: Set<String>): FastWorkspaceAsset? =
        com.jalderel.ai.feature.create.fast.workspace.latestAsset(state, acceptedTypes)
    internal fun payloadObject(asset: FastWorkspaceAsset): JsonObject? = asset.payloadObject()
    // Takes the raw wrapper and parses its string value with the same rules as the top-level
    // parseObject.
    internal fun parseObject(raw: FastRawJson): JsonObject? = com.jalderel.ai.feature.create.fast.workspace.parseObject(raw.value)
    internal fun durationSeconds(value: JsonObject): Double? = value.durationSeconds()
    internal fun firstString(value: JsonObject, vararg keys: String): String? = value.firstString(*keys)
    internal fun firstDouble(value: JsonObject, vararg keys: String): Double? = value.firstDouble(*keys)
    internal fun firstDoubleList(value: JsonObject, vararg keys: String): List<Double> = value.firstNumberList(*keys)
    internal fun firstStringList(value: JsonObject, vararg keys: String): List<String> = value.firstStringList(*keys)
    internal fun firstObject(value: JsonObject, vararg keys: String): JsonObject? = value.firstObject(*keys)
    internal fun firstObjectList(value: JsonObject, vararg keys: String): List<JsonObject> = value.firstObjectList(*keys)
    internal fun pickFields(value: JsonObject, vararg keys: String): JsonObject? = value.pickFields(*keys)
    internal fun toPlainNumberString(value: Double): String = value.toPlainNumberString()
    internal fun trimOrDefault(value: String, fallback: String): String = value.trimOrDefault(fallback)
    internal fun putString(map: LinkedHashMap<String, JsonElement>, key: String, value: String?) = map.putString(key, value)
    internal fun putDouble(map: LinkedHashMap<String, JsonElement>, key: String, value: Double?) = map.putDouble(key, value)
    internal fun putBoolean(map: LinkedHashMap<String, JsonElement>, key: String, value: Boolean?) = map.putBoolean(key, value)
    internal fun putJsonArray(map: LinkedHashMap<String, JsonElement>, key: String, values: List<JsonElement>) = map.putJsonArray(key, values)
    internal fun putStringList(map: LinkedHashMap<String, JsonElement>, key: String, values: List<String>) = map.putStringList(key, values)
    internal fun putElement(map: LinkedHashMap<String, JsonElement>, key: String, value: JsonElement?) = map.putElement(key, value)

    // Top-level string fields only; non-string primitives are ignored.
    fun getString(value: JsonObject, vararg keys: String): String? = keys.firstNotNullOfOrNull { key ->
        (value[key] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
    }

    // Unlike firstDouble, finds the key at any depth and accepts quoted numbers. Only the first
    // element found is tested: in {"x":{"d":"n"},"y":{"d":3}} the search for d stops at "n",
    // yields null, and the next key is tried.
    fun getDouble(value: JsonObject, vararg keys: String): Double? = keys.firstNotNullOfOrNull { key ->
        (findElement(value, key) as? JsonPrimitive)?.doubleOrNull?.takeIf { it.isFinite() }
    }

    // Looks the key up directly, then depth-first in nested objects and objects inside arrays.
    fun findElement(value: JsonObject, key: String): JsonElement? {
        // A direct key wins over nested ones, even when its value is JsonNull.
        value[key]?.let { return it }
        // Children are visited in the object's key order and each is searched fully before the
        // next sibling.
        value.values.forEach { item ->
            val found = when (item) {
                is JsonObject -> findElement(item, key)
                is JsonArray -> item.firstNotNullOfOrNull { element ->
                    (element as? JsonObject)?.let { findElement(it, key) }
                }
                else -> null
            }
            // Any non-null element ends the search, including JsonNull, so a type mismatch is left
            // for the caller to reject.
            if (found != null) return found
        }
        return null
    }

    fun getInt(value: JsonObject, vararg keys: String): Int? = keys.firstNotNullOfOrNull { key ->
        val primitive = findElement(value, key) as? JsonPrimitive ?: return@firstNotNullOfOrNull null
        // Integer text is read exactly; otherwise the double is truncated toward zero, so 3.7
        // gives 3, -2.9 gives -2 and a quoted "12" gives 12.
        primitive.intOrNull ?: primitive.doubleOrNull?.takeIf(Double::isFinite)?.toInt()
    }

    fun parsePayloadObject(asset: FastWorkspaceAsset): JsonObject? = asset.payload
        ?.let { raw -> runCatching { json.parseToJsonElement(raw.value) as? JsonObject }.getOrNull() }

    // Each key is resolved through findElement; a non-array value, or an array with no objects,
    // moves on to the next key.
    fun getObjectList(value: JsonObject, vararg keys: String): List<JsonObject> {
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

    // Unlike getString, returns the text of numbers and booleans too, so 42 gives "42"; JsonNull
    // and blank text are skipped.
    fun getPrimitiveText(value: JsonObject, vararg keys: String): String? = keys.firstNotNullOfOrNull { key ->
        (findElement(value, key) as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
    }

    // Accepts either an array of strings or a single string separated by ',' or '·'.
    fun getStringList(value: JsonObject, vararg keys: String): List<String> {
        // Array elements of any primitive type are kept as text, so [1,"a"] gives ["1","a"]; a
        // single primitive is split, so "a, b · c" gives [a, b, c].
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
