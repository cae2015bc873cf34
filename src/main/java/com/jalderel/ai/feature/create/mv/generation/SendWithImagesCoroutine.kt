/*
 * Uploads the images, then builds and streams the run input with their returned paths.
 */
package com.jalderel.ai.feature.create.mv.generation

import app.chat.items.LoadingItem
import app.chat.items.ThinkingItem
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun MvAgentGenerationViewModel.sendWithImagesCoroutine(
    text: String,
    runId: String,
    images: List<ByteArray>
) {
    try {
        val uploadedRelpaths = uploadImagesCoroutine(images)
        val atomBytes = buildRunAgentInput(
            text,
            flowUuid,
            runId,
            uploadedRelpaths
        )
        pendingBytes = atomBytes
        streamSession(atomBytes)
    } catch (e: CancellationException) {
        isGenerating = false
        throw e
    } catch (e: Exception) {
        // Any failure from uploading, building or streaming clears isGenerating and replaces
        // loading items with a ThinkingItem whose id comes from the current time.
        isGenerating = false
        _chatMessages.update { currentMessages ->
            currentMessages.filterNot { it is LoadingItem } + ThinkingItem(
                id = "err_${System.currentTimeMillis()}",
                label = "Upload Error",
                body = e.message ?: "Unknown error"
            )
        }
    }
}
