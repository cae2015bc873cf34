/*
 * Supplies a fixed final manifest for any thread: one five-second video at order 0 and five-second
 * music, both on unresolvable .invalid URLs. The requested thread and flow ids are echoed back. No
 * state is kept, and no renders are ever reported.
 */
package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FastFinalService
import com.jalderel.ai.spec.fast.final_.FastRawMusicAsset
import com.jalderel.ai.spec.fast.final_.FastRenderedMp4
import com.jalderel.ai.spec.fast.final_.FastRawVideoAsset
import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey

class FakeFastFinalAdapter : FastFinalService {
    /**
     * flowIndex is passed through as given, including null. The video and music durations both
     * equal 5.0 seconds.
     */
    override suspend fun loadManifest(threadId: String, flowIndex: String?): Result<FastFinalRawManifest> = Result.success(
        FastFinalRawManifest(
            threadId = threadId,
            flowIndex = flowIndex,
            videos = listOf(
                FastRawVideoAsset(
                    identity = "fake-video-1",
                    url = "https://example.invalid/fast/video-1.mp4",
                    order = 0,
                    durationSeconds = 5.0,
                ),
            ),
            music = FastRawMusicAsset(
                identity = "fake-music",
                assetId = "fake-music",
                url = "https://example.invalid/fast/music.mp3",
                durationSeconds = 5.0,
            ),
        ),
    )

    /**
     * Returns an empty list for every scope, so no rendered MP4 is ever found.
     */
    override suspend fun loadRenders(scope: FastRenderScopeKey): Result<List<FastRenderedMp4>> = Result.success(emptyList())
}
