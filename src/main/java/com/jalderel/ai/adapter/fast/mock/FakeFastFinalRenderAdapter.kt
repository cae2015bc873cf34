package com.jalderel.ai.adapter.fast.mock

import com.jalderel.ai.spec.fast.final_.FastFinalRenderService
import com.jalderel.ai.spec.fast.final_.FastLegacyTaskDetail
import com.jalderel.ai.spec.fast.final_.FastLegacyTaskDetailQuery
import com.jalderel.ai.spec.fast.final_.FastLegacyTaskStatus
import com.jalderel.ai.spec.fast.final_.FastMergeConfig
import com.jalderel.ai.spec.fast.final_.FastMergeConfigQuery
import com.jalderel.ai.spec.fast.final_.FastMergeConfigSave
import com.jalderel.ai.spec.fast.final_.FastMergeRenderCreate
import com.jalderel.ai.spec.fast.final_.FastMergeRenderCreateResult
import com.jalderel.ai.spec.fast.final_.FastMergeRenderTaskDetail
import com.jalderel.ai.spec.fast.final_.FastMergeRenderTaskDetailQuery
import com.jalderel.ai.spec.fast.final_.FastVersionedTaskDetail
import com.jalderel.ai.spec.fast.final_.FastVersionedTaskDetailQuery

/**
 * Writes are discarded and nothing is kept. loadLatestMergeConfig therefore returns null even
 * after saveMergeConfig.
 */
class FakeFastFinalRenderAdapter : FastFinalRenderService {
    override suspend fun saveMergeConfig(command: FastMergeConfigSave): Result<Unit> = Result.success(Unit)

    override suspend fun loadLatestMergeConfig(query: FastMergeConfigQuery): Result<FastMergeConfig?> = Result.success(null)

    /**
     * recordId is always 1, yet loadMergeRenderTaskDetail always returns null, so looking up the
     * created task finds nothing.
     */
    override suspend fun createMergeRenderTask(command: FastMergeRenderCreate): Result<FastMergeRenderCreateResult> =
        Result.success(FastMergeRenderCreateResult(recordId = 1))

    /**
     * Status code 0 and no slices. videoUrl holds the same .mp3 URL as the fake music, not a
     * video.
     */
    override suspend fun loadLegacyTaskDetail(query: FastLegacyTaskDetailQuery): Result<FastLegacyTaskDetail> = Result.success(
        FastLegacyTaskDetail(
            recordId = 1,
            lrcConfigVersion = null,
            outputVideoUrl = null,
            styleConfigVersion = null,
            taskStatus = FastLegacyTaskStatus(0),
            errorCode = null,
            lrcConfigJson = null,
            styleConfig = null,
            videoInfo = null,
            videoUrl = "https://example.invalid/fast/music.mp3",
            aspectRatio = null,
            musicUrl = null,
            sliceVideos = emptyList(),
        ),
    )

    /**
     * flowUuid and flowIndex are copied from the query, so callers matching on them find a match.
     * Only musicUrl is set. The video URLs stay null and there are no slices.
     */
    override suspend fun loadVersionedTaskDetail(query: FastVersionedTaskDetailQuery): Result<FastVersionedTaskDetail> = Result.success(
        FastVersionedTaskDetail(
            recordId = 1,
            flowUuid = query.flowUuid,
            flowIndex = query.flowIndex,
            musicUrl = "https://example.invalid/fast/music.mp3",
            generatedVideoUrl = null,
            generatedVideoWithLyricsUrl = null,
            outputVideoUrl = null,
            coverUrl = null,
            taskStatus = 0,
            errorMessage = null,
            aspectRatio = null,
            type = null,
            slices = emptyList(),
        ),
    )

    override suspend fun loadMergeRenderTaskDetail(query: FastMergeRenderTaskDetailQuery): Result<FastMergeRenderTaskDetail?> = Result.success(null)
}
