/*
 * Runs one music handoff at a time, either a local file upload or a URL import, and publishes its
 * progress as FastMusicHandoffState through uiState. setOperation cancels whatever was running,
 * records the new operation as currentOperation, sets an initial phase and launches
 * HandoffOperationContinuation in viewModelScope. runUpload and runUrlImport then report through
 * updateState, markReady and failPreparation. All three ignore calls whose task id no longer
 * matches currentOperation's label, so a replaced or cancelled job cannot overwrite newer state.
 * markReady and failPreparation also clear currentOperation, so READY or FAILED is the last state
 * a task can publish.
 */
package com.jalderel.ai.feature.create.mvagent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalderel.ai.spec.fast.music.FastMusicSelectionService
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsEvent
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import com.jalderel.ai.spec.fast.upload.FastMusicUploadRequest
import com.jalderel.ai.spec.fast.upload.FastMusicUploadResult
import com.jalderel.ai.spec.fast.upload.FastMusicUploadService
import com.jalderel.ai.ui.widgets.music.Labeled
import com.jalderel.ai.ui.widgets.music.LocalUploadSource
import com.jalderel.ai.ui.widgets.music.MusicItem
import com.jalderel.ai.ui.widgets.music.MusicStaging
import com.jalderel.ai.ui.widgets.music.UrlImport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.shared.SharedHelpers.Companion.isHttpUrl
import app.shared.SharedHelpers.Companion.isSunoShareUrl
import com.jalderel.ai.spec.fast.upload.FastMusicUploadEvent
import com.jalderel.ai.ui.widgets.music.resolveStagedFile

internal class FastMusicHandoffViewModel(
    private val selectionService: FastMusicSelectionService,
    private val uploadService: FastMusicUploadService,
    internal val stagingStore: MusicStaging,
    internal val analyticsService: FastAnalyticsService,
) : ViewModel() {

    /**
     * Internal, so code in the same module can write it; outside the module only the read-only
     * uiStateFlow is exposed.
     */
    internal val uiState = MutableStateFlow(FastMusicHandoffState())
    val uiStateFlow: StateFlow<FastMusicHandoffState> = uiState.asStateFlow()
    /**
     * The operation whose label isCurrent compares against; while null, no task id counts as
     * current and every state update is dropped.
     */
    private var currentOperation: Labeled? = null
    /**
     * Coroutine running the current operation, kept so cancelCurrent can cancel it.
     */
    private var pendingJob: Job? = null

    /**
     * Resets state only when the given task has reached READY, so a call for an older task or one
     * still in progress leaves the state untouched.
     */
    fun clearIfReady(taskId: String) {
        if (uiState.value.taskId == taskId && uiState.value.phase == FastMusicHandoffStatus.READY) {
            uiState.value = FastMusicHandoffState()
        }
    }

    override fun onCleared() {
        // Cancels the running job and any upload but keeps the state, since the ViewModel is being
        // cleared anyway.
        cancelCurrent(clearState = false)
        super.onCleared()
    }

    fun setOperation(operation: Labeled) {
        // Stops any previous handoff first, so at most one job and one current operation exist at
        // a time.
        cancelCurrent(clearState = false)
        currentOperation = operation
        // The first phase depends on the kind of operation: a local file starts VALIDATING with
        // its file name, and a URL starts RESOLVING_URL when isSunoShareUrl matches and SAVING_URL
        // otherwise.
        uiState.value = when (operation) {
            is LocalUploadSource -> FastMusicHandoffState(
                taskId = operation.request.taskId,
                phase = FastMusicHandoffStatus.VALIDATING,
                fileName = operation.request.fileName,
            )
            is UrlImport -> FastMusicHandoffState(
                taskId = operation.taskId,
                phase = if (isSunoShareUrl(operation.url)) {
                    FastMusicHandoffStatus.RESOLVING_URL
                } else {
                    FastMusicHandoffStatus.SAVING_URL
                },
            )
            // Labeled is not sealed: any other operation starts nothing.
            else -> return
        }
        // The job runs in viewModelScope, so either cancelling pendingJob or clearing the
        // ViewModel cancels the continuation.
        pendingJob = viewModelScope.launch {
            HandoffOperationContinuation(this@FastMusicHandoffViewModel, operation).run()
        }
    }

    /**
     * Clearing currentOperation first turns every later updateState, markReady or failPreparation
     * from the old job into a no-op, even before its coroutine sees the cancellation.
     */
    fun cancelCurrent(clearState: Boolean) {
        val operation = currentOperation
        currentOperation = null
        // Only a local upload has a service-side task to cancel by id; a URL import is stopped by
        // cancelling its job alone.
        if (operation is LocalUploadSource) {
            uploadService.cancel(operation.request.taskId)
        }
        pendingJob?.cancel()
        pendingJob = null
        if (clearState) {
            uiState.value = FastMusicHandoffState()
        }
    }

    /** A local upload's staged copy is removed once its handoff ends, however it ended. */
    suspend fun finishUploadHandoff(operation: LocalUploadSource) {
        stagingStore.deleteStagedTask(operation.request.taskId)
    }

    suspend fun runUpload(request: FastMusicUploadRequest) {
        // Checks on the IO dispatcher that the staged file still resolves, and fails before any
        // analytics or upload work when it does not.
        val available = withContext(Dispatchers.IO) {
            resolveStagedFile(stagingStore, request.filePath) != null
        }
        if (!available) {
            failPreparation(request.taskId, "The selected file is no longer available")
            return
        }
        val startedAt = System.currentTimeMillis()
        analyticsService.log(
            FastAnalyticsEvent.UPLOAD_STARTED,
            mapOf(
                FastAnalyticsParameter.REQUEST_ID to request.taskId,
                FastAnalyticsParameter.SOURCE to "local_music",
            ),
        )
        var isReady = false
        // Collection runs until the upload flow ends; events that arrive after the task stopped
        // being current are dropped, but the flow is still drained.
        uploadService.upload(request).collect { result ->
            if (!isCurrent(request.taskId)) return@collect
            when (result) {
                is FastMusicUploadEvent.StageChanged -> updateState(
                    request.taskId,
                    FastMusicHandoffStatus.UPLOADING,
                )
                is FastMusicUploadEvent.Progress -> updateState(
                    request.taskId,
                    FastMusicHandoffStatus.UPLOADING,
                    progress = result.percent,
                )
                is FastMusicUploadEvent.Completed -> {
                    isReady = true
                    analyticsService.log(
                        FastAnalyticsEvent.UPLOAD_SUCCEEDED,
                        mapOf(
                            FastAnalyticsParameter.REQUEST_ID to request.taskId,
                            FastAnalyticsParameter.DURATION_MS to
                                (System.currentTimeMillis() - startedAt).coerceAtLeast(0L),
                        ),
                    )
                    // durationSeconds becomes milliseconds by truncation, so 3.5 s gives 3500 ms;
                    // a blank cover URL becomes null.
                    markReady(
                        request.taskId,
                        MusicItem(
                            id = result.result.musicId.toString(),
                            title = result.result.name,
                            artist = result.result.artist,
                            url = result.result.copyUrl,
                            durationMs = (result.result.durationSeconds * 1000.0).toLong(),
                            coverUrl = result.result.coverUrl.ifBlank { null },
                        ),
                    )
                }
                is FastMusicUploadEvent.Failed -> {
                    analyticsService.log(
                        FastAnalyticsEvent.UPLOAD_FAILED,
                        mapOf(
                            FastAnalyticsParameter.REQUEST_ID to request.taskId,
                            FastAnalyticsParameter.ERROR_CODE to result.code,
                        ),
                    )
                    failPreparation(request.taskId, result.message)
                }
            }
        }
        // A flow that ends without Completed while the task is still current is logged as
        // FAST_UPLOAD_INCOMPLETE and failed. After a Failed event this is skipped, because
        // failPreparation already cleared currentOperation.
        if (!isReady && isCurrent(request.taskId)) {
            logUploadFailure(request.taskId, "FAST_UPLOAD_INCOMPLETE")
            failPreparation(request.taskId, "Upload ended before music was saved")
        }
    }

    suspend fun runUrlImport(operation: UrlImport) {
        // Share URLs are first resolved to their redirect target; a null target becomes an empty
        // string, which then fails the isHttpUrl check. getOrThrow rethrows any service failure to
        // the caller.
        val url = if (isSunoShareUrl(operation.url)) {
            selectionService.resolveSunoRedirect(operation.url).getOrThrow().orEmpty()
        } else {
            operation.url
        }
        if (!isHttpUrl(url)) {
            throw IllegalArgumentException("Music link is invalid")
        }
        updateState(operation.taskId, FastMusicHandoffStatus.SAVING_URL)
        val musicId = selectionService.saveUrlImport(url).getOrThrow()
        // A non-positive id counts as a failed save.
        if (musicId <= 0L) {
            throw IllegalArgumentException("Music save returned no identity")
        }
        // Returns quietly if the handoff was cancelled or replaced while the save was running.
        if (!isCurrent(operation.taskId)) return
        var music = selectionService.loadMusicInfo(musicId).getOrThrow()
        // Poll the analysis until it fails (negative status) or finishes (status 9 and above).
        while (true) {
            when {
                // Status -3 fails as TOO_SHORT, -2 as TIMEOUT, and -1, -4 and -5 as ACCESS; any
                // other value below 9, such as -6, falls through to the polling branch.
                music.status == -3 -> {
                    failPreparation(operation.taskId, failure = AccessType.TOO_SHORT)
                    return
                }
                music.status == -2 -> {
                    failPreparation(operation.taskId, failure = AccessType.TIMEOUT)
                    return
                }
                music.status == -1 || music.status in -5..-4 -> {
                    failPreparation(operation.taskId, failure = AccessType.ACCESS)
                    return
                }
                // Success needs both a positive musicId and an http audio URL, otherwise it
                // throws. A missing title falls back to "Imported music" and a missing duration to
                // 0 ms.
                music.status >= 9 -> {
                    val playableUrl = music.audioUrl.orEmpty()
                    if (music.musicId <= 0L || !isHttpUrl(playableUrl)) {
                        throw IllegalArgumentException("Music analysis returned no playable URL")
                    }
                    markReady(
                        operation.taskId,
                        MusicItem(
                            id = music.musicId.toString(),
                            title = music.title.orEmpty().ifBlank { "Imported music" },
                            artist = music.artist.orEmpty(),
                            url = playableUrl,
                            durationMs = ((music.durationSeconds ?: 0.0) * 1000.0).toLong(),
                            coverUrl = music.coverUrl,
                            platform = "url",
                        ),
                    )
                    return
                }
                else -> {
                    // Publishes the queue position, waits 15 seconds, then rechecks that the task
                    // is current before fetching again, so a cancelled or replaced import stops
                    // polling.
                    updateState(
                        operation.taskId,
                        FastMusicHandoffStatus.ANALYZING,
                        currentOrder = music.currentOrder,
                        allOrder = music.allOrder,
                    )
                    delay(15_000)
                    if (!isCurrent(operation.taskId)) return
                    music = selectionService.loadMusicInfo(musicId).getOrThrow()
                }
            }
        }
    }

    /**
     * True only while currentOperation is set and its label equals taskId; false again once
     * markReady, failPreparation or cancelCurrent has run.
     */
    fun isCurrent(taskId: String): Boolean = currentOperation?.label == taskId

    fun logUploadFailure(taskId: String, errorCode: String) {
        analyticsService.log(
            FastAnalyticsEvent.UPLOAD_FAILED,
            mapOf(
                FastAnalyticsParameter.REQUEST_ID to taskId,
                FastAnalyticsParameter.ERROR_CODE to errorCode,
            ),
        )
    }

    /**
     * fileName and progress default to the current state's values, so a phase change keeps them;
     * currentOrder and allOrder default to null and are cleared unless passed.
     */
    fun updateState(
        taskId: String,
        phase: FastMusicHandoffStatus,
        fileName: String? = uiState.value.fileName,
        progress: Int = uiState.value.progress,
        currentOrder: Int? = null,
        allOrder: Int? = null,
    ) {
        if (!isCurrent(taskId)) return
        uiState.value = FastMusicHandoffState(
            taskId = taskId,
            phase = phase,
            fileName = fileName,
            progress = progress,
            currentOrder = currentOrder,
            allOrder = allOrder,
        )
    }

    /**
     * Clearing currentOperation before publishing READY means later events for this task are
     * ignored.
     */
    fun markReady(taskId: String, music: MusicItem) {
        if (!isCurrent(taskId)) return
        currentOperation = null
        uiState.value = FastMusicHandoffState(
            taskId = taskId,
            phase = FastMusicHandoffStatus.READY,
            music = music,
        )
    }

    /**
     * Publishes FAILED with an optional failure kind; it is ignored when the task is no longer
     * current, and it ends the task by clearing currentOperation.
     */
    fun failPreparation(
        taskId: String,
        message: String? = null,
        failure: AccessType? = null,
    ) {
        if (!isCurrent(taskId)) return
        currentOperation = null
        // A null or blank message falls back to the generic text.
        uiState.value = FastMusicHandoffState(
            taskId = taskId,
            phase = FastMusicHandoffStatus.FAILED,
            failure = failure,
            errorMessage = message?.takeIf { it.isNotBlank() } ?: "Music could not be prepared",
        )
    }
}
