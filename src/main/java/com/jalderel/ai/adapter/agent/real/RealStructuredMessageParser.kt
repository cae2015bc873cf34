package com.jalderel.ai.adapter.agent.real

import com.jalderel.ai.spec.agent.StructuredAssistantMessage
import com.jalderel.ai.spec.agent.StructuredMessageParser
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Real implementation of [StructuredMessageParser].
 *
 * Returns null when the content cannot be parsed or is not a JSON object.
 */
class RealStructuredMessageParser : StructuredMessageParser {
    override fun parse(rawContent: String): StructuredAssistantMessage? {
        // Both unparseable text and valid JSON that is not an object, such as an array or a
        // primitive, return null here.
        val obj = runCatching { Json.parseToJsonElement(rawContent) }.getOrNull() as? JsonObject
            ?: return null
        return parseStructuredAssistantMessage(obj)
    }
}
