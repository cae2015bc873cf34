package com.jalderel.ai.feature.create.mv.generation

import com.jalderel.ai.spec.agent.ModifyStepResourceParams
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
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

/**
 * The body of a step-resource change: the command text as the user message and the change under
 * "modify_step_resource_params" in the state, which the agent reads back in its state snapshots.
 */
internal fun buildRunAgentInput(text: String, params: ModifyStepResourceParams, threadId: String, runId: String): ByteArray {
    val body = Json.parseToJsonElement(buildRunAgentInput(text, threadId, runId).decodeToString()) as JsonObject
    val state = JsonObject(mapOf("modify_step_resource_params" to Json.encodeToJsonElement(ModifyStepResourceParams.serializer(), params)))
    return JsonObject(body + ("state" to state)).toString().encodeToByteArray()
}
