/*
 * Wraps a loosely typed JSON message in a data class. It copies out the id, role, timestamp,
 * metadata and parts when they are present, and keeps the untouched element in raw for anything
 * not mapped.
 */
package com.jalderel.ai.network.api.dto

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

data class FastUiMessageDto(
    val id: String?,
    val role: String?,
    val createdAt: String?,
    val metadata: JsonObject?,
    val parts: List<JsonElement>,
    val raw: JsonElement,
) {
    companion object {
        /**
         * A non-object element does not throw: every nullable field comes back null and parts is
         * an empty list.
         */
        internal fun fromJson(element: JsonElement): FastUiMessageDto {
            val obj = element as? JsonObject
            return FastUiMessageDto(
                id = obj?.string("id"),
                role = obj?.string("role"),
                createdAt = obj?.string("created_at", "createdAt"),
                metadata = obj?.objectValue("metadata"),
                parts = obj?.array("parts").orEmpty(),
                raw = element,
            )
        }
    }
}
