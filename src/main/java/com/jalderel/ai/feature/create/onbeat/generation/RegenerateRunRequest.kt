package com.jalderel.ai.feature.create.onbeat.generation

import com.jalderel.ai.spec.agent.ModifyStepResourceParams
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * Body of a run that changes a step's resources: thread and run ids, the [command] as the user's
 * message and the step with its items (the resources to regenerate) under "params".
 */
internal fun buildRegenerateRunRequest(command: String, params: ModifyStepResourceParams, threadId: String, runId: String): ByteArray =
    buildJsonObject {
        put("threadId", threadId)
        put("runId", runId)
        putJsonArray("messages") {
            addJsonObject {
                put("id", "user_$runId")
                put("role", "user")
                put("content", command)
            }
        }
        putJsonObject("state") {}
        put("params", Json.encodeToJsonElement(ModifyStepResourceParams.serializer(), params))
    }.toString().encodeToByteArray()
