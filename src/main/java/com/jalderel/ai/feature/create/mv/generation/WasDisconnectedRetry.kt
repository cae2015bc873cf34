/*
 * Suspends until the network monitor reports CONNECTED, then resends the pending request with
 * state.was_disconnected set to true.
 */
package com.jalderel.ai.feature.create.mv.generation

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import network.NetworkConnectionState
import org.json.JSONObject

internal suspend fun  WasDisconnectedRetry(model: MvAgentGenerationViewModel) {
    try {
        // Wait until the network reports CONNECTED before retrying.
        model.networkMonitor.connectionState
            .filter { it == NetworkConnectionState.CONNECTED }
            .first()
        // With no pending request, the function returns without streaming.
        val freshBytes = model.pendingBytes ?: return
        val modified = JSONObject(String(freshBytes, Charsets.UTF_8)).apply {
            // A missing "state" object is created, and existing keys are kept; for example {"a":1}
            // gains "state":{"was_disconnected":true}.
            val state = optJSONObject("state") ?: JSONObject()
            state.put("was_disconnected", true)
            put("state", state)
        }.toString().toByteArray(Charsets.UTF_8)
        // Saving the modified bytes means a later resend also carries the flag.
        model.pendingBytes = modified
        model._progressCounter.value = 1
        model.streamSession(modified)
    } catch (e: Exception) {
        // Retry failures are ignored.
    }
}
