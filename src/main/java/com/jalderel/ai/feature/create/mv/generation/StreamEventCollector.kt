/*
 * Turns each agent stream event into view-model state: the chat list, the sending, awaiting,
 * progress and error flows, and the stream flags. Text chunks sharing a messageId merge into one
 * trailing AssistantStreamMessage, and ids whose text starts with a brace are recorded in
 * processedStepIds and dropped. Run, error, reconnect and disconnect events cancel or replace
 * generationJob. Disconnected launches WasDisconnectedRetry only while neither hasStreamEnded nor
 * stopRequested is set.
 */
package com.jalderel.ai.feature.create.mv.generation

import androidx.lifecycle.viewModelScope
import app.chat.items.AssistantStreamMessage
import com.jalderel.ai.spec.agent.ChatStreamEvent
import com.jalderel.ai.spec.agent.StructuredAssistantMessage
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Flow collector for processing stream events from the agent.
 * Handles various event types:
 * - ChatStreamEvent.State: updates chat state
 * - ChatStreamEvent.Reconnecting: shows reconnection UI
 * - ChatStreamEvent.Disconnected: handles connection loss
 */
internal class StreamEventCollector(
    private val viewModel: MvAgentGenerationViewModel
) : FlowCollector<ChatStreamEvent> {
    override suspend fun emit(value: ChatStreamEvent) {
        // This set belongs to the view model and is cleared here only on RunFinished, so ids
        // skipped in one step stay skipped for the rest of the run.
        val processedStepIds = viewModel.processedStepIds

        // Clear isAwaitingResult when any event starts arriving
        viewModel._isAwaitingResult.value = false

        when (value) {
            is ChatStreamEvent.RunStarted -> {
                // New generation run — cancel any pending job and unfreeze UI
                viewModel.generationJob?.cancel()
                viewModel.generationJob = null
                viewModel._isSending.value = false
                viewModel._progressCounter.value = 0
                // Reset so that a Disconnected later in this run may start a retry.
                viewModel.hasStreamEnded = false
                viewModel.removeLoadingItems()
                viewModel.ensureWaveIndicator()
            }
            is ChatStreamEvent.StepStarted -> {
                viewModel.removeLoadingItems()
            }
            is ChatStreamEvent.State -> {
                viewModel.handleStateMessage(value.msg)
            }
            is ChatStreamEvent.Structured -> {
                viewModel.removeLoadingItems()
                val isThinkingEnd =
                    value.msg is StructuredAssistantMessage.ThinkingEnd
                if (isThinkingEnd) {
                    viewModel.collapseThinking()
                }
                // The id is s_ plus the current epoch milliseconds; a null result adds nothing.
                val structuredItem = viewModel.toChatMessage(
                    value.msg,
                    "s_${System.currentTimeMillis()}"
                )
                if (structuredItem != null) {
                    viewModel._chatMessages.update { list ->
                        list + structuredItem
                    }
                }
            }
            is ChatStreamEvent.TextChunk -> {
                viewModel.removeLoadingItems()
                val msgId = value.messageId
                val chunk = value.chunk
                // Empty chunks, and ids already marked as JSON, are ignored, so the rest of a JSON
                // payload never reaches the list.
                if (chunk.isNotEmpty() && msgId !in processedStepIds) {
                    viewModel._chatMessages.update { list ->
                        val lastItem = list.lastOrNull()
                        // Text carries on only when the last list item has the same messageId;
                        // otherwise accumulation starts again from this chunk.
                        val currentText =
                            if (lastItem is AssistantStreamMessage && lastItem.messageId == msgId) lastItem.text else ""
                        val accumulated = currentText + chunk

                        val trimmed = accumulated.trim()
                        // Example: a first chunk " {" with no matching bubble trims to "{", so the
                        // id is recorded and the list is returned unchanged; later chunks for that
                        // id stop at the check above.
                        if (trimmed.startsWith("{")) {
                            processedStepIds.add(msgId)
                            if (lastItem is AssistantStreamMessage && lastItem.messageId == msgId) {
                                list.dropLast(1)
                            } else list
                        } else if (lastItem is AssistantStreamMessage && lastItem.messageId == msgId) {
                            list.dropLast(1) + lastItem.copy(text = accumulated)
                        } else {
                            // The new bubble's id is as_ plus messageId, so each messageId maps to
                            // one item id.
                            list + AssistantStreamMessage(
                                id = "as_${msgId}",
                                messageId = msgId,
                                text = chunk
                            )
                        }
                    }
                }
            }
            is ChatStreamEvent.StepFinished -> {
            }
            is ChatStreamEvent.RunFinished -> {
                // Set first so that a Disconnected arriving after a normal finish returns without
                // retrying.
                viewModel.hasStreamEnded = true
                viewModel.isGenerating = false
                // Cancel any pending job and unfreeze immediately
                viewModel.generationJob?.cancel()
                viewModel.generationJob = null
                viewModel._isSending.value = false
                viewModel._progressCounter.value = 0
                // Emptied so that the next run can stream text for ids marked in this one.
                processedStepIds.clear()
                // Only remove wave indicator — keep loading message alive
                viewModel.removeWaveIndicator()

                // Collapse thinking section
                viewModel.collapseThinking()
            }
            is ChatStreamEvent.RunError -> {
                viewModel.isGenerating = false
                // Together with hasStreamEnded, this blocks the Disconnected retry path.
                viewModel.stopRequested = true
                viewModel.hasStreamEnded = true
                viewModel.generationJob?.cancel()
                viewModel.generationJob = null
                viewModel._isSending.value = false
                viewModel.removeWaveIndicator()
                viewModel.removeLoadingItems()
                // A null or blank server message falls back to the fixed text.
                viewModel._lastError.value =
                    value.message?.takeIf { it.isNotBlank() }
                        ?: "Something went wrong while generating. Please try again."
            }
            is ChatStreamEvent.Reconnecting -> {
                viewModel.generationJob?.cancel()
                viewModel.generationJob = null
                // The attempt number is shown through the progress counter, which RunStarted or
                // RunFinished reset to 0.
                viewModel._progressCounter.value = value.attempt
                viewModel.ensureWaveIndicator()
            }
            is ChatStreamEvent.Disconnected -> {
                viewModel.isGenerating = false
                viewModel.removeWaveIndicator()
                // If stream already ended normally or user requested stop, do NOT start retry loops.
                if (viewModel.hasStreamEnded || viewModel.stopRequested) return
                viewModel._isSending.value = true
                viewModel.finishThinkingStream()
                if (!viewModel.hasStreamEnded && !viewModel.stopRequested) {
                    viewModel.generationJob?.cancel()
                    // The previous job is cancelled first, so generationJob holds only this retry
                    // until a later run, error or reconnect event cancels it.
                    viewModel.generationJob = viewModel.viewModelScope.launch {
                        WasDisconnectedRetry(viewModel)
                    }
                }
            }
        }
    }
}
