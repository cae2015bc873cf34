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
    val scope: LifecycleCoroutineScope,
    val onChanged: RefreshAgentMessagesBlock,
) {
    val stateStore = feedbackStore
    var serialNo: String? = null
    var paused = false
    var job: Job? = null
    var generation = 0L
    val dispatcher: CoroutineDispatcher = Dispatchers.IO
    val pendingStates = mutableMapOf<String, Boolean>()
    val dismissedKeys = mutableSetOf<String>()

    // The host's names: the active thread, its load job, the states shown as submitted (key to
    // like) and the keys whose submission is still in flight.
    var activeSerialNo: String? by this::serialNo
    var loadJob: Job? by this::job
    val submittedStates: MutableMap<String, Boolean> get() = pendingStates
    val pendingKeys: MutableSet<String> get() = dismissedKeys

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
            request.threadId != serialNo ||
            !dismissedKeys.remove(stateKey)
        ) {
            return false
        }

        // A failed attempt frees its pending slot; a successful one keeps it.
        if (!succeeded) pendingStates.remove(stateKey)
        onChanged()
        return true
    }

    /** Loads the thread's stored feedback; a result of an older generation or thread is dropped. */
    suspend fun refreshRemote(generation: Long, threadId: String) = HydrateFeedbackStateAction(this, generation, threadId)()

    /**
     * Switches to the thread: a new one drops the previous thread's states, bumps the generation
     * so late results are ignored, and stays paused until its stored feedback is loaded.
     */
    fun init(threadId: String?) {
        val nextSerial = threadId.normalizeSerialNo()
        if (serialNo == nextSerial) return
        val nextGeneration = ++generation
        job?.cancel()
        job = null
        serialNo = nextSerial
        paused = nextSerial != null
        pendingStates.clear()
        dismissedKeys.clear()
        onChanged()
        nextSerial?.let { job = scope.launch { refreshRemote(nextGeneration, it) } }
    }

    companion object {
        fun String?.normalizeSerialNo(): String? = this?.trim()?.takeIf(String::isNotEmpty)

        @JvmName("normalizeSerialNoOf")
        fun normalizeSerialNo(value: String?): String? = value.normalizeSerialNo()
    }
}

/** Called after the feedback states change, so the workspace redraws them. */
internal typealias RefreshAgentMessagesBlock = () -> Unit

/** One in-flight submission: its thread, state key and the tracker generation it was made in. */
internal typealias AttemptKey = Attempt
internal typealias FeedbackSubmission = Attempt
