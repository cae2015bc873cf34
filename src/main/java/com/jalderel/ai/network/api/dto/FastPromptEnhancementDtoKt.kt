/*
 * Reads a string from a JSON object by trying candidate keys in the given order and returning the
 * first usable value.
 */
@file:JvmName("FastPromptEnhancementDtoKt")

package com.jalderel.ai.network.api.dto

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

internal fun JsonElement.stringField(vararg names: String): String? {
    // Arrays and primitives return null straight away.
    val objectValue = this as? JsonObject ?: return null
    names.forEach { name ->
        val value = (objectValue[name] as? JsonPrimitive)?.contentOrNull
        if (value != null) return value
    }
    return null
}
