package com.jalderel.ai.feature.create.fast.workspace

import androidx.lifecycle.LifecycleCoroutineScope
import com.jalderel.ai.spec.agent.FeedbackContext
import com.jalderel.ai.spec.agent.FeedbackStateKey
import com.jalderel.ai.spec.agent.FeedbackStateStore
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Both pendingStates and dismissedKeys are keyed by FeedbackStateKey.make(serialNo, itemId).
 */
internal class FeedbackStateTracker(
    private val stateStore: FeedbackStateStore,
    private val scope: LifecycleCoroutineScope,
    private val onChanged: RefreshAgentMessagesBlock,
) {
    var serialNo: String? = null
    var paused = false
    var job: Job? = null
    var generation = 0L
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    private val pendingStates = mutableMapOf<String, Any>()
    private val dismissedKeys = mutableSetOf<String>()

    fun shouldPrompt(context: FeedbackContext): Boolean {
        // A null, empty or whitespace-only serial number never prompts; trimming lets padded input
        // match serialNo.
        val activeSerialNo = context.serialNo.normalizeSerialNo() ?: return false
        if (paused || this.serialNo != activeSerialNo) {
            return false
        }
        val stateKey = FeedbackStateKey.make(
            activeSerialNo,
            FeedbackStateKey.itemId(context),
        )
        // A key that is pending or dismissed suppresses the prompt.
        return stateKey !in pendingStates && stateKey !in dismissedKeys
    }

    fun completeAttempt(
        request: AttemptKey,
        succeeded: Boolean,
    ): Boolean {
        val stateKey = request.stateKey
        // Stale results from an older generation or another serial number are dropped. The remove
        // also makes a second completion for the same key return false.
        if (request.generation != generation ||
            request.serialNo != serialNo ||
            !dismissedKeys.remove(stateKey)
        ) {
            return false
        }

        // A failed attempt frees its pending slot; a successful one keeps it.
        if (!succeeded) pendingStates.remove(stateKey)
        onChanged()
        return true
    }

    private companion object {
        fun String?.normalizeSerialNo(): String? = this?.trim()?.takeIf(String::isNotEmpty)
    }
}
