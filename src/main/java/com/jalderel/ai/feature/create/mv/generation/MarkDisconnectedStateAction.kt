package com.jalderel.ai.feature.create.mv.generation

import org.json.JSONObject

/**
 * Marks that the client lost its stream.
 *
 * Merges `was_disconnected = true` into the `state` object of the request
 * body (creating it when missing) and resends the body.
 */
internal suspend fun MvAgentGenerationViewModel.markDisconnectedStateAction(body: ByteArray) {
    // Invalid JSON throws JSONException here, before pendingBytes changes.
    val root = JSONObject(String(body, Charsets.UTF_8))
    // Missing or non-object state starts empty; keys in an existing state are kept.
    val state = root.optJSONObject("state") ?: JSONObject()
    state.put("was_disconnected", true)
    root.put("state", state)
    val bytes = root.toString().toByteArray(Charsets.UTF_8)
    pendingBytes = bytes
    streamSession(bytes)
}
