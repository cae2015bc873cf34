/*
 * Suspending loads of a scope's rendered MP4s and a thread's raw manifest, each wrapped in Result.
 */
package com.jalderel.ai.spec.fast.final_

interface FastFinalService {
    suspend fun loadRenders(scope: FastRenderScopeKey): Result<List<FastRenderedMp4>>

    suspend fun loadManifest(
        threadId: String,
        flowIndex: String?,
    ): Result<FastFinalRawManifest>
}
