/*
 * Drives the final render for a fast-create request. It loads the latest merge render task for the
 * request's reference and flow, and decides whether that render is committed, still processing,
 * failed or stale. It may then submit a new merge task and poll it until it finishes. Every entry
 * point bumps a generation counter, and each suspended step compares its captured generation with
 * the current one, so a newer request or a reset silently discards stale results. All outcomes
 * land in one StateFlow of UI state, status changes are reported to analytics with repeats
 * suppressed, and a per-record watermark cache backed by the optional provenance store lets later
 * loads recover which watermark a render was requested with.
 */
package com.jalderel.ai.feature.create.fast.final_

import androidx.lifecycle.LifecycleCoroutineScope
import com.jalderel.ai.spec.fast.final_.FastFinalRenderService
import com.jalderel.ai.spec.fast.final_.FastFinalRenderState
import com.jalderel.ai.spec.fast.final_.FastMergeConfigQuery
import com.jalderel.ai.spec.fast.final_.FastMergeFlowIndex
import com.jalderel.ai.spec.fast.final_.FastMergeRenderCreate
import com.jalderel.ai.spec.fast.final_.FastMergeRenderTaskDetailQuery
import com.jalderel.ai.spec.fast.final_.FastRenderProvenanceStore
import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey
import com.jalderel.ai.spec.fast.final_.FastRenderTaskStatus
import com.jalderel.ai.spec.fast.final_.FastRenderedMp4
import com.jalderel.ai.spec.fast.final_.FastServerConfigMatch
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsEvent
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsIds
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsParameter
import com.jalderel.ai.spec.fast.telemetry.FastAnalyticsService
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import v8.toRenderedState

/**
 * Coroutines run in the given lifecycle scope; when the provenance store is null, watermarks are
 * known only from the in-memory cache.
 */
internal class FastFinalRenderViewModel(
    private val renderService: FastFinalRenderService,
    private val scope: LifecycleCoroutineScope,
    private val analytics: FastAnalyticsService,
    private val provenanceStore: FastRenderProvenanceStore?,
) {
    /**
     * Written only inside this class; callers observe the read-only uiState.
     */
    private val _uiState = MutableStateFlow(FastFinalRenderUiState())
    val uiState: StateFlow<FastFinalRenderUiState> = _uiState.asStateFlow()

    /**
     * The request most recently begun; applyReady reads its watermark, and logStatus reports
     * nothing while it is null, as after reset.
     */
    private var currentRequest: FastFinalRenderRequest? = null
    /**
     * Incremented by beginRequest and reset; a coroutine holding an older value stops or drops its
     * result at its next check.
     */
    private var generation: Long = 0L
    /**
     * The polling coroutine; it is cancelled whenever a request begins, a new watch is launched or
     * state is reset.
     */
    private var watchJob: Job? = null
    /**
     * Maps a request scope plus record id to the watermark flag the task was created with; it is
     * filled when a task is created and cleared only by reset.
     */
    private val watermarkCache = LinkedHashMap<RenderRecordKey, Boolean>()
    private val pollIntervalMs = 2_000L
    /**
     * Start time of the current request, used for the duration reported with each status event.
     */
    private var startedAtMillis: Long? = null
    /**
     * Last reported status key for deduplication; it is cleared when a request begins, so that
     * request's first status is always reported.
     */
    private var lastStatusKey: String? = null
    private var loaded = false

    /**
     * Loads the latest render state for [next] without starting a render attempt.
     */
    fun requestRender(next: FastFinalRenderRequest) {
        // The UI shows Idle while the load runs, and the load never submits a task because
        // activeAttempt is false.
        val nextGeneration = beginRequest(next, FastFinalRenderState.Idle, activeAttempt = false)
        scope.launch { loadRenderState(next, nextGeneration, activeAttempt = false) }
    }

    /**
     * Starts a render attempt for [next] and shows it as processing while its state loads.
     */
    fun requestProcessing(next: FastFinalRenderRequest) {
        val nextGeneration = beginRequest(
            next,
            FastFinalRenderState.Processing(recordId = null),
            activeAttempt = true
        )
        scope.launch { NextGenerationSwitch(this@FastFinalRenderViewModel, next, nextGeneration)() }
    }

    fun reset() {
        // Bumping the generation makes every in-flight load and poll discard its result, since
        // each compares against it before touching state.
        generation += 1
        watchJob?.cancel()
        watchJob = null
        currentRequest = null
        watermarkCache.clear()
        loaded = false
        // State returns to its defaults, keeping only the new generation.
        _uiState.value = FastFinalRenderUiState(generation = generation)
    }

    private fun beginRequest(
        next: FastFinalRenderRequest,
        initialState: FastFinalRenderState,
        activeAttempt: Boolean
    ): Long {
        // Blank ids throw IllegalArgumentException before any state is touched, so a rejected
        // request leaves the previous one running.
        require(next.referenceId.isNotBlank()) { "referenceId must not be blank" }
        require(next.threadId.isNotBlank()) { "threadId must not be blank" }
        val current = _uiState.value
        val previousRequest = currentRequest
        // The request counts as the same only when thread, reference, flow index, config identity
        // and watermark all match; with no previous request it is never the same.
        val sameLogicalRequest = previousRequest?.let {
            it.threadId == next.threadId &&
                it.referenceId == next.referenceId &&
                FastMergeFlowIndex.matches(it.flowIndex, next.flowIndex) &&
                it.identity() == next.identity() &&
                it.watermark == next.watermark
        } ?: false
        // A render carried over from a different request no longer matches the server config.
        val carriedCurrent = (current.preview ?: current.current)?.let { rendered ->
            if (sameLogicalRequest) rendered else rendered.copy(
                serverConfigMatch = FastServerConfigMatch.MISMATCH,
                isCurrent = false
            )
        }
        // Cancelling the poll here stops the old watch at once instead of at its next generation
        // check.
        watchJob?.cancel()
        currentRequest = next
        loaded = false
        startedAtMillis = System.currentTimeMillis()
        lastStatusKey = null
        val nextGeneration = generation + 1L
        generation = nextGeneration
        // The new state starts from the given render state and carries the old output as preview.
        // Dirty stays set once any output exists: a carried-over render makes it true even when
        // the old state was clean. The committed output isn't passed, so it takes the state's
        // default.
        _uiState.value = FastFinalRenderUiState(
            renderState = initialState,
            preview = carriedCurrent,
            dirty = current.dirty || carriedCurrent != null,
            configIdentity = next.identity(),
            generation = nextGeneration,
            renderAttemptActive = activeAttempt
        )
        return nextGeneration
    }

    /**
     * Returns null when superseded between its two service calls; otherwise it returns the outcome
     * of the latest task lookup. It then may update state, submit a new task for an active
     * attempt, start polling, or record a failure, checked in that order.
     */
    internal suspend fun loadRenderState(
        request: FastFinalRenderRequest,
        requestGeneration: Long,
        activeAttempt: Boolean
    ): FastFinalRenderLoadResult? {
        renderService.loadLatestMergeConfig(FastMergeConfigQuery(request.referenceId, request.flowIndex))
        // A newer request or a reset supersedes this load.
        if (generation != requestGeneration) return null
        val detailResult = renderService.loadMergeRenderTaskDetail(
            FastMergeRenderTaskDetailQuery(request.referenceId, recordId = null, flowIndex = request.flowIndex)
        )
        if (generation != requestGeneration) return null
        val queryFailed = detailResult.isFailure
        val latest = detailResult.getOrNull()
        val latestFlow = latest?.flowIndex
        // A task for a different flow index is reported as a flow mismatch; the result carries no
        // rendered state and, in the positions used below, sets only the last flag.
        if (latest != null && !FastMergeFlowIndex.matches(request.flowIndex, latestFlow)) {
            failIfCurrent(requestGeneration, "render_flow_mismatch", null)
            return FastFinalRenderLoadResult(latest, null, false, false, true)
        }
        // The watermark comes from the cache, or failing that from the provenance store, and stays
        // null when neither knows the record.
        val watermark = latest?.recordId?.let { recordId -> resolveWatermark(request, recordId) }
        val renderedState = latest?.toRenderedState(request, watermark, null, committed = false)
        // With no expected watermark any render passes; otherwise its watermark must equal the
        // request's, so a true render fails against a false request.
        val platformConfigMatches = renderedState != null &&
            (request.watermark == null || renderedState.watermark == request.watermark)
        // Committed needs all four: a server config match, READY status, a non-blank URL and a
        // passing watermark check.
        val committed = renderedState?.let {
            it.serverConfigMatch == FastServerConfigMatch.MATCH &&
                it.status == FastRenderTaskStatus.READY &&
                !it.url.isNullOrBlank() &&
                platformConfigMatches
        } ?: false

        val isProcessing = renderedState?.let {
            it.serverConfigMatch == FastServerConfigMatch.MATCH &&
                it.status in listOf(FastRenderTaskStatus.PENDING, FastRenderTaskStatus.RENDERING) &&
                platformConfigMatches
        } ?: false
        val result = FastFinalRenderLoadResult(latest, renderedState, committed, isProcessing, queryFailed)

        if (generation == requestGeneration) {
            // Only an active attempt takes a ready render as the committed output.
            val commitNow = activeAttempt && committed
            // Flags a render that differs from the server config or the watermark, which keeps the
            // state dirty below.
            val uiStateChanged = renderedState != null && (
                renderedState.serverConfigMatch != FastServerConfigMatch.MATCH ||
                    !platformConfigMatches)
            _uiState.update { current ->
                val preservedPreview = when {
                    // A ready render with an output URL replaces the preview even when it is not
                    // committed; anything else keeps the earlier preview.
                    renderedState?.let { it.status == FastRenderTaskStatus.READY && !it.url.isNullOrBlank() } == true ->
                        renderedState
                    else -> current.preview
                }
                // Committing clears dirty. Otherwise dirty is set by a mismatch, earlier dirtiness
                // or any preview, so a load that finds a ready but uncommitted render leaves it
                // true.
                val dirty = !commitNow &&
                    (uiStateChanged || current.dirty || preservedPreview != null)
                current.copy(
                    renderState = when {
                        // Progress is a fixed stage marker, 0.5 while rendering and 0.1 while
                        // pending, not a measured fraction.
                        isProcessing -> FastFinalRenderState.Processing(
                            recordId = renderedState?.recordId,
                            progress = if (renderedState?.status == FastRenderTaskStatus.RENDERING) 0.5f else 0.1f
                        )
                        renderedState?.let {
                            it.status == FastRenderTaskStatus.READY &&
                                !it.url.isNullOrBlank()
                        } == true -> FastFinalRenderState.Ready(renderedState)
                        else -> FastFinalRenderState.Idle
                    },
                    preview = preservedPreview,
                    current = renderedState?.takeIf { commitNow },
                    dirty = dirty,
                    configIdentity = request.identity(),
                    generation = requestGeneration,
                    renderAttemptActive = current.renderAttemptActive && !commitNow,
                    errorCode = null,
                    errorMessage = null
                )
            }
            if (isProcessing) {
                logStatus("processing", null)
            } else if (renderedState?.let {
                    it.status == FastRenderTaskStatus.READY &&
                        !it.url.isNullOrBlank()
                } == true
            ) {
                logStatus("ready", null)
            }
        }

        // A render attempt with no matching render to commit or follow submits the request's merge
        // task (its watermark kept for the record), then follows it.
        if (activeAttempt && !committed && !isProcessing && !queryFailed && generation == requestGeneration) {
            // The raw config JSON is sent when present, otherwise the canonical one. A creation
            // failure is reported as render_create_failed, and the result is returned without
            // polling.
            val created = renderService.createMergeRenderTask(
                FastMergeRenderCreate(request.referenceId, request.flowIndex, request.config.rawJson ?: request.config.canonicalJson, request.watermark)
            ).getOrElse { failIfCurrent(requestGeneration, "render_create_failed", it); return result }
            val watermark = request.watermark
            // The watermark is remembered only when both the record id and the requested watermark
            // are known. A throwing provenance store is ignored, so the cache entry still stands.
            if (created.recordId != null && watermark != null) {
                watermarkCache[RenderRecordKey(request.toScopeKey(), created.recordId)] = watermark
                runCatching { provenanceStore?.rememberRenderWatermark(request.toScopeKey(), created.recordId, watermark) }
            }
            // Creation suspends, so the request may have been superseded meanwhile; in that case
            // no poll is started.
            if (generation != requestGeneration) return result
            watchJob?.cancel()
            // Polling follows the created record id, which may be null.
            watchJob = scope.launch { watchRenderTask(created.recordId, requestGeneration, request) }
            return result
        }
        // A pending or rendering task that matches the config is followed by polling instead of
        // being resubmitted.
        if (isProcessing) {
            val recordIdForPolling = latest?.recordId
            watchJob?.cancel()
            watchJob = scope.launch {
                watchRenderTask(
                    recordId = recordIdForPolling,
                    requestGeneration = requestGeneration,
                    request = request
                )
            }
            return result
        }
        // A matched READY task without a URL cannot be shown, so it fails as missing output.
        if (renderedState != null &&
            renderedState.serverConfigMatch == FastServerConfigMatch.MATCH &&
            renderedState.status == FastRenderTaskStatus.READY &&
            renderedState.url.isNullOrBlank()
        ) {
            failIfCurrent(requestGeneration, "render_missing_output_url", null)
            return result
        }
        if (renderedState != null &&
            renderedState.serverConfigMatch == FastServerConfigMatch.MATCH &&
            renderedState.status == FastRenderTaskStatus.FAILED
        ) {
            failIfCurrent(requestGeneration, "render_failed", latest?.resolvedErrorMessage)
            return result
        }
        // Reached when the lookup failed, since the branches above need a rendered state; the
        // exception's message becomes the error text.
        if (queryFailed) {
            failIfCurrent(requestGeneration, "render_query_failed", detailResult.exceptionOrNull())
        }
        return result
    }

    private suspend fun watchRenderTask(
        recordId: Long?,
        requestGeneration: Long,
        request: FastFinalRenderRequest
    ) {
        // Each round waits the two-second interval first, so the first check comes two seconds
        // after launch. The loop ends on cancellation, a generation change or a terminal status.
        while (scope.isActive && generation == requestGeneration) {
            delay(pollIntervalMs)
            renderService.loadLatestMergeConfig(FastMergeConfigQuery(request.referenceId, request.flowIndex))
            if (generation != requestGeneration) return
            val detail = renderService.loadMergeRenderTaskDetail(
                FastMergeRenderTaskDetailQuery(request.referenceId, recordId, request.flowIndex)
            ).getOrElse {
                failIfCurrent(requestGeneration, "render_query_failed", it)
                return
            }
            if (generation != requestGeneration) return
            // A successful lookup that finds no task ends polling with a not-found error.
            if (detail == null) {
                failIfCurrent(requestGeneration, "render_task_not_found", null)
                return
            }
            if (!FastMergeFlowIndex.matches(request.flowIndex, detail.flowIndex)) {
                failIfCurrent(requestGeneration, "render_flow_mismatch", null)
                return
            }
            val detailWatermark = detail.recordId?.let { id -> resolveWatermark(request, id) }
            val rendered = detail.toRenderedState(request, detailWatermark, null, committed = false)
            // Any status other than these four leaves the state unchanged, and polling continues.
            when (rendered.status) {
                FastRenderTaskStatus.READY -> {
                    if (rendered.url.isNullOrBlank()) {
                        failIfCurrent(requestGeneration, "render_missing_output_url", null)
                    } else {
                        // forceDirty keeps the state dirty even when this render is committed.
                        applyReady(requestGeneration, rendered, forceDirty = true)
                    }
                    return
                }
                FastRenderTaskStatus.FAILED -> {
                    failIfCurrent(requestGeneration, "render_failed", detail.resolvedErrorMessage)
                    return
                }
                FastRenderTaskStatus.PENDING, FastRenderTaskStatus.RENDERING -> {
                    val progress = if (rendered.status == FastRenderTaskStatus.RENDERING) 0.5f else 0.1f
                    _uiState.update {
                        it.copy(renderState = FastFinalRenderState.Processing(rendered.recordId, progress))
                    }
                    // Progress updates on every poll, but logStatus deduplication reports the
                    // repeated processing status only once.
                    logStatus("processing", null)
                }
                else -> Unit
            }
        }
    }

    /**
     * Shows a finished render, which always becomes the preview and the Ready state. It becomes
     * the committed output only when it matches the server config and the current request's
     * watermark, and a stale generation leaves state untouched.
     */
    private fun applyReady(requestGeneration: Long, rendered: FastRenderedMp4, forceDirty: Boolean) {
        if (generation != requestGeneration) return
        val expectedWatermark = currentRequest?.watermark
        val platformConfigMatches = expectedWatermark == null || rendered.watermark == expectedWatermark
        // Only a render matching the server and platform config becomes the current output.
        val committed = rendered.takeIf {
            it.serverConfigMatch == FastServerConfigMatch.MATCH && platformConfigMatches
        }
        _uiState.update {
            it.copy(
                renderState = FastFinalRenderState.Ready(rendered),
                current = committed,
                preview = rendered,
                dirty = forceDirty || committed == null,
                renderAttemptActive = false,
                errorCode = null,
                errorMessage = null
            )
        }
        logStatus("ready", null)
    }

    /**
     * The scope key ties a render to the thread, flow index, config identity and watermark, so the
     * same record id under another config is a separate entry.
     */
    private fun FastFinalRenderRequest.toScopeKey(): FastRenderScopeKey =
        FastRenderScopeKey(threadId, flowIndex, identity(), watermark)

    private fun resolveWatermark(request: FastFinalRenderRequest, recordId: Long): Boolean? {
        val key = RenderRecordKey(request.toScopeKey(), recordId)
        // Only a missing entry falls through to the store, so a cached false is used as is; a
        // throwing store yields null.
        return watermarkCache[key] ?: runCatching {
            provenanceStore?.renderWatermark(request.toScopeKey(), recordId)
        }.getOrNull()
    }

    private fun logStatus(status: String, errorCode: String?) {
        val request = currentRequest ?: return
        val flowIndex = request.flowIndex
        val threadHash = FastAnalyticsIds.threadHash(request.threadId)
        // The dedup key joins thread hash, flow index, status and error code, with missing parts
        // left empty. For example, hash ab, flow 2 and a ready status with no error give
        // ab:2:ready:.
        val key = listOf(threadHash.orEmpty(), flowIndex.orEmpty(), status, errorCode.orEmpty()).joinToString(":")
        // Skip repeated reports of the same status.
        if (lastStatusKey == key) return
        lastStatusKey = key
        analytics.log(
            FastAnalyticsEvent.RENDER_STATUS_CHANGED,
            mapOf(
                FastAnalyticsParameter.THREAD_HASH to threadHash,
                FastAnalyticsParameter.FLOW_INDEX to flowIndex,
                FastAnalyticsParameter.STATUS to status,
                FastAnalyticsParameter.DURATION_MS to startedAtMillis?.let {
                    (System.currentTimeMillis() - it).coerceAtLeast(0L)
                },
                FastAnalyticsParameter.ERROR_CODE to errorCode
            )
        )
    }

    /**
     * Records an error only for the current generation. It moves any output into the preview,
     * clears current, ends the attempt, and sets dirty whenever some output remains.
     */
    private fun failIfCurrent(
        requestGeneration: Long,
        errorCode: String,
        cause: Serializable?
    ) {
        if (generation != requestGeneration) return
        // A Throwable cause contributes its message and a String cause is used itself; anything
        // else leaves the message null.
        val message = when (cause) {
            is Throwable -> cause.message
            is String -> cause
            else -> null
        }
        _uiState.update { current ->
            val fallback = current.preview ?: current.current
            current.copy(
                renderState = FastFinalRenderState.Failed(errorCode, message),
                current = null,
                preview = fallback,
                dirty = current.dirty || fallback != null,
                renderAttemptActive = false,
                errorCode = errorCode,
                errorMessage = message
            )
        }
        logStatus("failed", errorCode)
    }
}
