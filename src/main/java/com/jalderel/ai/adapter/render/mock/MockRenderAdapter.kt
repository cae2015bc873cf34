/*
 * Implements RenderService with canned results, so the transcribe, render and merge flows can run
 * without a backend. Each method suspends for a fixed delay, then wraps sample data in
 * Result.success, and no method ever returns a failure. Calls share nothing, so ids line up only
 * through fixed constants: transcription uses 5001, the merge task 7002 and the merge config 7001.
 */
package com.jalderel.ai.adapter.render.mock

import com.jalderel.ai.spec.render.CheckTaskStatusRequest
import com.jalderel.ai.spec.render.CreateTranscribeRequest
import com.jalderel.ai.spec.render.MergeConfigData
import com.jalderel.ai.spec.render.MergeTaskStatus
import com.jalderel.ai.spec.render.MergeVideoTaskDetail
import com.jalderel.ai.spec.render.RenderService
import com.jalderel.ai.spec.render.RenderTaskDetail
import com.jalderel.ai.spec.render.SaveStyleConfigRequest
import com.jalderel.ai.spec.render.TranscribeTaskStatus
import kotlinx.coroutines.delay

/**
 * Mock 渲染适配器。
 *
 * 每次响应前先 delay 模拟后端延迟，本地不维护状态，
 * 直接返回固定的样例数据。
 */
class MockRenderAdapter : RenderService {

    override suspend fun checkTaskStatus(request: CheckTaskStatusRequest): Result<RenderTaskDetail> {
        // delay: 800ms
        // 返回值: recordId 取请求中的值，缺省为 5001；status 直接返回 transcribeSuccess
        delay(800)
        // When the request has no recordId, it falls back to 5001, the id that
        // createTranscribeTask hands out, so a status check after creation reports the same
        // record. Both taskStatus and state report transcribe success on the first check, so
        // callers never see an in-progress state.
        return Result.success(
            RenderTaskDetail(
                recordId = request.recordId ?: 5001,
                taskStatus = TranscribeTaskStatus.TRANSCRIBE_SUCCESS.value,
                state = "transcribeSuccess"
            )
        )
    }

    override suspend fun createMergeTask(threadId: String, styleConfigJson: String): Result<Int> {
        // delay: 800ms
        // 返回值: 固定的 mergeTaskId 7002
        delay(800)
        // This matches the recordId that getMergeTaskDetail returns; threadId and styleConfigJson
        // are ignored.
        return Result.success(7002)
    }

    override suspend fun createRenderTask(serialNo: String): Result<Unit> {
        // delay: 500ms
        delay(500)
        // serialNo is ignored and no render task is tracked, so getTaskDetail gives the same
        // answer whether or not this was called.
        return Result.success(Unit)
    }

    override suspend fun createTranscribeTask(request: CreateTranscribeRequest): Result<Int> {
        // delay: 800ms
        // 返回值: 固定的 recordId 5001
        delay(800)
        return Result.success(5001)
    }

    override suspend fun getLatestMergeConfig(threadId: String): Result<MergeConfigData> {
        // delay: 500ms
        // 返回值: 默认合并样式配置的 JSON 字符串
        delay(500)
        // styleConfigJson is a constant, so a config passed to saveMergeConfig or createMergeTask
        // is never returned here; only referenceId follows the caller's threadId.
        return Result.success(
            MergeConfigData(
                recordId = 7001,
                referenceId = threadId,
                styleConfigJson = """{"layout":"default","theme":"dark"}""",
                isCurrent = true,
                createTime = "2026-05-15 10:00:00",
                updateTime = "2026-05-15 10:00:00"
            )
        )
    }

    override suspend fun getMergeTaskDetail(threadId: String): Result<MergeVideoTaskDetail?> {
        // delay: 800ms
        // 返回值: taskStatus=success，videoUrl/outputVideoUrl/url 均指向同一个公开样例视频
        delay(800)
        // Although the return type allows null, a detail is always returned and is already in the
        // success state.
        return Result.success(
            MergeVideoTaskDetail(
                recordId = 7002,
                referenceId = threadId,
                styleConfigJson = """{"layout":"default","theme":"dark"}""",
                isCurrent = true,
                createTime = "2026-05-15 10:00:00",
                updateTime = "2026-05-15 10:01:30",
                taskStatus = MergeTaskStatus.SUCCESS.value,
                videoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                outputVideoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                url = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4"
            )
        )
    }

    override suspend fun getTaskDetail(recordId: Int): Result<RenderTaskDetail> {
        // delay: 500ms
        // 返回值: status=renderSuccess；videoUrl 为公开样例视频，audioUrl 为公开样例音频
        delay(500)
        // recordId is echoed back unchanged, so any id gets a finished render; the aspect ratio
        // describes a portrait frame.
        return Result.success(
            RenderTaskDetail(
                recordId = recordId,
                taskStatus = TranscribeTaskStatus.RENDER_SUCCESS.value,
                state = "renderSuccess",
                videoUrl = "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4",
                musicUrl = "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3",
                aspectRatio = "9:16"
            )
        )
    }

    override suspend fun saveMergeConfig(threadId: String, styleConfigJson: String): Result<Unit> {
        // delay: 500ms
        delay(500)
        // Nothing is kept, so getLatestMergeConfig still returns its default JSON afterwards.
        return Result.success(Unit)
    }

    override suspend fun saveStyleConfig(request: SaveStyleConfigRequest): Result<Unit> {
        // delay: 300ms
        delay(300)
        // The request is ignored; the call only delays and reports success.
        return Result.success(Unit)
    }
}
