/*
 * Wraps one chat image upload in a Result, turning ordinary exceptions into failures but
 * rethrowing cancellation.
 */
package com.jalderel.ai.feature.create.mv.generation

import kotlinx.coroutines.CancellationException

internal suspend fun MvAgentGenerationViewModel.uploadImageCoroutine(imageData: ByteArray): Result<String> =
    try {
        Result.success(chatStreamService.uploadChatImage(imageData))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
