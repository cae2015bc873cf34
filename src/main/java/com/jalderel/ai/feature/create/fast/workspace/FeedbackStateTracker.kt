package com.jalderel.ai.feature.create.fast.workspace

import androidx.lifecycle.LifecycleCoroutineScope
import com.jalderel.ai.spec.agent.FeedbackContext
import com.jalderel.ai.spec.agent.FeedbackStateKey
import com.jalderel.ai.spec.agent.FeedbackStateStore
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Both pendingStates and dismissedKeys are keyed by FeedbackStateKey.make(serialNo, itemId).
 */
internal class FeedbackStateTracker(
    feedbackStore: FeedbackStateStore,
    private val scope: LifecycleCoroutineScope,
    val onChanged: RefreshAgentMessagesBlock,
) {
    val stateStore = feedbackStore
    var activeSerialNo: String? = null
    var paused = false
    var loadJob: Job? = null
    var generation = 0L
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    val submittedStates = mutableMapOf<String, Boolean>()
    val pendingKeys = mutableSetOf<String>()

    fun shouldPrompt(context: FeedbackContext): Boolean {
        // A null, empty or whitespace-only serial number never prompts; trimming lets padded input
        // match serialNo.
        val activeSerialNo = context.serialNo.normalizeSerialNo() ?: return false
        if (paused || this.activeSerialNo != activeSerialNo) {
            return false
        }
        val stateKey = FeedbackStateKey.make(
            activeSerialNo,
            FeedbackStateKey.itemId(context),
        )
        // A key that is pending or dismissed suppresses the prompt.
        return stateKey !in submittedStates && stateKey !in pendingKeys
    }

    /** The host's name for [shouldPrompt]: feedback is accepted exactly when a prompt would show. */
    fun canSubmit(context: FeedbackContext): Boolean = shouldPrompt(context)

    fun completeAttempt(
        request: AttemptKey,
        succeeded: Boolean,
    ): Boolean {
        val stateKey = request.stateKey
        // Stale results from an older generation or another serial number are dropped. The remove
        // also makes a second completion for the same key return false.
        if (request.generation != generation ||
            request.threadId != activeSerialNo ||
            !pendingKeys.remove(stateKey)
        ) {
            return false
        }

        // A failed attempt frees its pending slot; a successful one keeps it.
        if (!succeeded) submittedStates.remove(stateKey)
        onChanged()
        return true
    }

    /**
     * Starts loading the thread's stored feedback; prompts stay paused until it is loaded. A new
     * thread drops the previous thread's states and bumps the generation, so its late results are
     * ignored.
     */
    fun init(threadId: String?) {
        val normalizedThreadId = threadId.normalizeSerialNo() ?: return
        if (normalizedThreadId == activeSerialNo && (paused || loadJob != null)) return
        generation += 1L
        activeSerialNo = normalizedThreadId
        submittedStates.clear()
        pendingKeys.clear()
        paused = true
        loadJob?.cancel()
        val hydrationGeneration = generation
        loadJob = scope.launch { HydrateFeedbackStateAction(this@FeedbackStateTracker, hydrationGeneration, normalizedThreadId)() }
    }

    companion object {
        fun String?.normalizeSerialNo(): String? = this?.trim()?.takeIf(String::isNotEmpty)

        fun normalizeSerialNo(value: String?): String? = value.normalizeSerialNo()
    }
}

/** Called after the feedback states change, so the workspace redraws them. */
internal typealias RefreshAgentMessagesBlock = () -> Unit

/** One in-flight submission: its thread, state key and the tracker generation it was made in. */
internal typealias AttemptKey = Attempt
internal typealias FeedbackSubmission = Attempt
