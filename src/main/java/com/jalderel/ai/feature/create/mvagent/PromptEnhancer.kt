/*
 * Runs one streamed prompt enhancement, reports every intermediate PromptEnhanceState to a
 * callback, and returns a final MvAgentOptions outcome. The enhance method builds a Streaming
 * state from the document and folds text deltas into it through PromptEnhanceReducer. Completed,
 * Failed and Cancelled events record an outcome. A stream with no such event is completed
 * afterwards. Coroutine cancellation restores the starting snapshot and rethrows.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.fast.prompt.FastPromptEnhancementEvent
import com.jalderel.ai.spec.fast.prompt.FastPromptEnhancementRequest
import com.jalderel.ai.spec.fast.prompt.FastPromptEnhancementService
import com.jalderel.ai.spec.fast.prompt.PromptDocument
import com.jalderel.ai.spec.fast.prompt.PromptEnhanceReducer
import com.jalderel.ai.spec.fast.prompt.PromptEnhanceState
import com.jalderel.ai.spec.fast.prompt.restore

import java.util.concurrent.CancellationException

internal class PromptEnhancer(
    private val service: FastPromptEnhancementService,
) {
    suspend fun enhance(
        document: PromptDocument,
        instruction: String,
        context: String,
        onStateChange: (PromptEnhanceState) -> Unit,
    ): MvAgentOptions {
        val request = FastPromptEnhancementRequest(document, instruction, context)
        var state: PromptEnhanceState.Streaming = PromptEnhanceReducer.start(document)
        onStateChange(state)
        // Stays null until a terminal event arrives; if a later terminal event follows, it
        // replaces the earlier outcome.
        var result: MvAgentOptions? = null
        try {
            service.enhance(request).collect { event ->
                when (event) {
                    // Started carries no text, so the state stays unchanged.
                    FastPromptEnhancementEvent.Started -> Unit
                    is FastPromptEnhancementEvent.TextDelta -> {
                        state = PromptEnhanceReducer.append(state, event.text)
                        onStateChange(state)
                    }

                    is FastPromptEnhancementEvent.Completed -> {
                        // When complete returns null, the snapshot taken at start is restored and
                        // the outcome is Cancelled, not a success.
                        result = PromptEnhanceReducer.complete(state)?.let { idle ->
                            onStateChange(idle)
                            PromptEnhanceSucceeded(idle.document)
                        } ?: PromptEnhanceState.Idle(state.snapshot.restore()).also { idle ->
                            onStateChange(idle)
                        }.let { idle -> Cancelled(idle.document) }
                    }

                    is FastPromptEnhancementEvent.Failed -> {
                        val failed = PromptEnhanceReducer.fail(state, event.message)
                        onStateChange(failed)
                        result = PromptEnhanceFailed(failed.document, event.message)
                    }

                    FastPromptEnhancementEvent.Cancelled -> {
                        val idle = PromptEnhanceReducer.cancel(state)
                        onStateChange(idle)
                        result = Cancelled(idle.document)
                    }
                }
            }
            // This branch runs only when the stream ends without a terminal event, and handles it
            // the same way as Completed.
            return result ?: PromptEnhanceReducer.complete(state)?.let { idle ->
                onStateChange(idle)
                PromptEnhanceSucceeded(idle.document)
            } ?: PromptEnhanceState.Idle(state.snapshot.restore()).let { idle ->
                onStateChange(idle)
                Cancelled(idle.document)
            }
        } catch (cause: CancellationException) {
            // Reports the restored snapshot so the callback's last state is not Streaming, then
            // rethrows so cancellation keeps propagating.
            onStateChange(PromptEnhanceState.Idle(state.snapshot.restore()))
            throw cause
        }
    }
}
