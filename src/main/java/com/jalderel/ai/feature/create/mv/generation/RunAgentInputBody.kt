package com.jalderel.ai.feature.create.mv.generation

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Request body of one agent run: thread and run ids, the user's text as a single user message
 * (none when the text is empty, as for a resume trigger) and an empty state object.
 */
internal fun buildRunAgentInput(text: String, threadId: String, runId: String): ByteArray =
    buildJsonObject {
        put("threadId", threadId)
        put("runId", runId)
        put("messages", if (text.isEmpty()) JsonArray(emptyList()) else buildJsonArray {
            addJsonObject {
                put("id", "user_$runId")
                put("role", "user")
                put("content", text)
            }
        })
        putJsonObject("state") {}
    }.toString().encodeToByteArray()
