/*
 * Returns the content of the first listed key holding a non-null primitive, or null when none does
 * or the receiver is null.
 */
package com.jalderel.ai.network.sse

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

internal fun JsonObject?.string(vararg keys: String): String? =
    keys.firstNotNullOfOrNull { key -> (this?.get(key) as? JsonPrimitive)?.contentOrNull }
