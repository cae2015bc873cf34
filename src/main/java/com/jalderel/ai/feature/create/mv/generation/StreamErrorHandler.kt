package com.jalderel.ai.feature.create.mv.generation

import android.util.Log
import app.chat.items.LoadingItem
import app.chat.items.ThinkingItem
import kotlinx.coroutines.flow.update

/**
 * Clears generating and awaiting flags, then swaps loading items for one error item; its id is the
 * current millis, so two errors in one millisecond share an id.
 */
internal suspend fun  StreamErrorHandler(model: MvAgentGenerationViewModel, e: Throwable) {
    model.isGenerating = false
    model._isAwaitingResult.value = false

    // Builds the error.caught trace attributes; they are not used further.
    mapOf(
        "where" to "startStream.collect",
        "exception" to (e::class.simpleName ?: "Throwable"),
        "message" to (e.message ?: "unknown"),
    )
    Log.e("ChatTab", "SSE stream failed: ${e.message}", e)

    // Drop loading items and append the error item.
    model._chatMessages.update { items ->
        items.filter { it !is LoadingItem } + ThinkingItem(
            id = "err_${System.currentTimeMillis()}",
            label = "Stream Error",
            body = e.message ?: "Unknown error",
        )
    }
}
