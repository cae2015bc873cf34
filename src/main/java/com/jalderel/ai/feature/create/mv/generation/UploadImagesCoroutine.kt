/*
 * Uploads all images at the same time and returns their paths in input order; once all finish, the
 * first failure in list order is thrown.
 */
package com.jalderel.ai.feature.create.mv.generation

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun MvAgentGenerationViewModel.uploadImagesCoroutine(images: List<ByteArray>): List<String> = coroutineScope {
    images.map { imageData ->
        async { uploadImageCoroutine(imageData) }
    }.awaitAll().map { it.getOrThrow() }
}
