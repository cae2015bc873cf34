package com.jalderel.ai.feature.create.mv.generation

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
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
    buildRunAgentInput(text, threadId, runId, emptyList())

/**
 * The same body with the storage paths of the user's uploaded images, listed under "images" in
 * the user message (a message is sent for images even when the text is empty).
 */
internal fun buildRunAgentInput(text: String, threadId: String, runId: String, imagePaths: List<String>): ByteArray =
    buildJsonObject {
        put("threadId", threadId)
        put("runId", runId)
        put("messages", if (text.isEmpty() && imagePaths.isEmpty()) JsonArray(emptyList()) else buildJsonArray {
            addJsonObject {
                put("id", "user_$runId")
                put("role", "user")
                put("content", text)
                if (imagePaths.isNotEmpty()) put("images", JsonArray(imagePaths.map { JsonPrimitive(it) }))
            }
        })
        putJsonObject("state") {}
    }.toString().encodeToByteArray()
