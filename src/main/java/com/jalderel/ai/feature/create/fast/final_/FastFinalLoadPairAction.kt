/*
 * Loads a request's manifest and its rendered MP4s at the same time on the IO dispatcher, each
 * through its own action, and returns both as a pair once both have finished.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FastFinalService
import com.jalderel.ai.spec.fast.final_.FastRenderedMp4
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class FastFinalLoadPairAction(
    private val request: FastFinalPreviewRequest,
    private val finalService: FastFinalService
) {
    suspend fun CoroutineScope.load(): Pair<Result<FastFinalRawManifest>, List<FastRenderedMp4>> {
        val manifest = async(Dispatchers.IO) { FastFinalLoadManifestAction(request, finalService).load() }
        val renders = async(Dispatchers.IO) { FastFinalLoadRendersAction(request, finalService).load() }
        // Both loads start before either is awaited, so they overlap. The manifest keeps its
        // Result, while a failed render load has already become an empty list.
        return manifest.await() to renders.await()
    }
}
