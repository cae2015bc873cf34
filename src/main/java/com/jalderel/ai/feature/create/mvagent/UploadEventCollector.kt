/*
 * Collects music upload events for one request and applies them to FastMusicHandoffViewModel, but
 * only while that request's task is still current. Stage and progress events update the shown
 * state. A completed event validates the result, marks a MusicItem ready and logs timing. A failed
 * event logs the code and fails preparation. The completedFlag is shared with the caller and is
 * set on either terminal event.
 */
package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsEvent
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter
import com.jalderel.ai.spec.fast.upload.FastMusicUploadEvent
import com.jalderel.ai.spec.fast.upload.FastMusicUploadRequest
import com.jalderel.ai.spec.fast.upload.FastMusicUploadStage
import com.jalderel.ai.ui.widgets.music.MusicItem
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import app.shared.SharedHelpers.Companion.isHttpUrl

internal class UploadEventCollector(
    private val viewModel: FastMusicHandoffViewModel,
    private val request: FastMusicUploadRequest,
    private val completedFlag: Ref.BooleanRef,
    private val startTimeMillis: Long
) : FlowCollector<FastMusicUploadEvent> {

    override suspend fun emit(value: FastMusicUploadEvent) {
        val taskId = request.taskId
        // Events for a task that is no longer current are dropped, so a stale upload cannot
        // overwrite a newer task's state.
        if (!viewModel.isCurrent(taskId)) {
            return
        }
        when (value) {
            is FastMusicUploadEvent.StageChanged -> {
                // Each upload stage maps to the handoff status of the same name, and the last
                // reported progress is kept.
                viewModel.updateState(
                    taskId,
                    when (value.stage) {
                        FastMusicUploadStage.VALIDATING -> FastMusicHandoffStatus.VALIDATING
                        FastMusicUploadStage.REQUESTING_SIGN -> FastMusicHandoffStatus.REQUESTING_SIGN
                        FastMusicUploadStage.UPLOADING -> FastMusicHandoffStatus.UPLOADING
                        FastMusicUploadStage.FINALIZING -> FastMusicHandoffStatus.FINALIZING
                    },
                    request.fileName,
                    viewModel.uiState.value.progress
                )
            }
            is FastMusicUploadEvent.Progress -> {
                // Progress keeps the current phase and clamps the percent to 0..100, so 120
                // becomes 100 and -5 becomes 0.
                viewModel.updateState(
                    taskId,
                    viewModel.uiState.value.phase,
                    request.fileName,
                    value.percent.coerceIn(0, 100)
                )
            }
            is FastMusicUploadEvent.Completed -> {
                // The flag is set before the require below, so it is already true even when
                // validation throws.
                completedFlag.element = true
                val result = value.result
                val musicId = result.musicId
                // Throws IllegalArgumentException when the music id is not positive or the copy
                // URL fails isHttpUrl, which skips markReady and the analytics log.
                require(musicId > 0L && isHttpUrl(result.copyUrl)) {
                    "Upload returned no playable music"
                }
                // Duration converts seconds to milliseconds and truncates, so 12.3456 s gives
                // 12345 ms. A blank cover URL becomes null.
                viewModel.markReady(
                    taskId,
                    MusicItem(
                        id = musicId.toString(),
                        title = result.name,
                        artist = result.artist,
                        url = result.copyUrl,
                        durationMs = (result.durationSeconds * 1000.0).toLong(),
                        coverUrl = result.coverUrl.takeIf { it.isNotBlank() },
                        status = 9,
                        platform = "local"
                    )
                )
                // Duration is measured from startTimeMillis and floored at zero, so a backwards
                // clock never logs a negative value.
                viewModel.analyticsService.log(
                    FastAnalyticsEvent.UPLOAD_COMPLETED,
                    mapOf(
                        FastAnalyticsParameter.REQUEST_ID to taskId,
                        FastAnalyticsParameter.DURATION_MS to (System.currentTimeMillis() - startTimeMillis).coerceAtLeast(0L)
                    )
                )
            }
            is FastMusicUploadEvent.Failed -> {
                // Failure is terminal too, so the flag is set before the code is logged and
                // preparation is failed with the event's message.
                completedFlag.element = true
                viewModel.logUploadFailure(taskId, value.code)
                viewModel.failPreparation(taskId, value.message)
            }
        }
    }
}
