/*
 * Builds the raw video/music manifest for a thread and lists its rendered MP4s for the Fast Final
 * step. loadManifest first reads the thread's assets through FastAgentApi. If that throws or gives
 * no manifest, it asks the optional render service for a legacy or a versioned task detail,
 * depending on whether a flow index was given. loadRenders needs the render service and maps the
 * latest merge render task detail to at most one MP4, with a watermark looked up in the optional
 * provenance store. The origin string is resolved once and passed to every manifest mapping.
 */
package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.FastAgentApi
import com.jalderel.ai.network.api.FastAgentOrigins
import com.jalderel.ai.spec.fast.agent.FastAgentKind
import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FastFinalRenderService
import com.jalderel.ai.spec.fast.final_.FastFinalService
import com.jalderel.ai.spec.fast.final_.FastLegacyTaskDetailQuery
import com.jalderel.ai.spec.fast.final_.FastMergeConfigQuery
import com.jalderel.ai.spec.fast.final_.FastMergeRenderTaskDetailQuery
import com.jalderel.ai.spec.fast.final_.FastRenderProvenanceStore
import com.jalderel.ai.spec.fast.final_.FastRenderedMp4
import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey
import com.jalderel.ai.spec.fast.final_.FastVersionedTaskDetailQuery

import java.util.concurrent.CancellationException

/**
 * Both renderService and provenanceStore default to null. Without renderService, loadRenders
 * always fails and loadManifest has no fallback after the assets.
 */
internal class RealFastFinalAdapter(
    private val api: FastAgentApi,
    private val renderService: FastFinalRenderService? = null,
    private val provenanceStore: FastRenderProvenanceStore? = null,
    agentKind: FastAgentKind = FastAgentKind.STORYBOARD,
    origin: String? = null,
) : FastFinalService {
    /**
     * An explicit origin wins; otherwise it is derived from agentKind, so with all defaults it is
     * the STORYBOARD origin.
     */
    private val origin = origin ?: FastAgentOrigins.forKind(agentKind)

    override suspend fun loadManifest(
        threadId: String,
        flowIndex: String?,
    ): Result<FastFinalRawManifest> = fastResult(endpoint = "Fast Final raw manifest") {
        // Any failure reading the thread assets falls back to the render task detail.
        val fromAssets = try {
            val assets = api.getAssets(threadId).toDomain(
                requestedThreadId = threadId,
                origin = origin,
            )
            FastFinalManifestMapper.fromAssets(
                threadId = threadId,
                requestedFlowIndex = flowIndex,
                assets = assets,
                origin = origin,
            )
        } catch (e: CancellationException) {
            // This catch must come before the Exception catch, because CancellationException is an
            // Exception. Otherwise a cancelled coroutine would be turned into a fallback.
            throw e
        } catch (e: Exception) {
            // Any other error just makes fromAssets null.
            null
        }
        // If the render detail path also yields null, this throws FAST_MANIFEST_UNAVAILABLE. An
        // error raised inside loadManifestFromRenderDetail by getOrThrow propagates as is instead.
        fromAssets ?: loadManifestFromRenderDetail(
            threadId = threadId,
            flowIndex = flowIndex,
        ) ?: throw AppError.Server(
            code = "FAST_MANIFEST_UNAVAILABLE",
            message = "Fast Final has no complete raw video/music manifest",
        )
    }

    /**
     * Without a render service this returns a failure marked canRetry = false, and no network call
     * is made.
     */
    override suspend fun loadRenders(scope: FastRenderScopeKey): Result<List<FastRenderedMp4>> {
        val service = renderService ?: return Result.failure(
            AppError.Server(
                code = "FAST_RENDERS_UNAVAILABLE",
                message = "Fast render service is unavailable",
                canRetry = false,
            ),
        )
        // The merge config result is not used; only the merge render task detail is mapped.
        service.loadLatestMergeConfig(
            FastMergeConfigQuery(
                referenceId = scope.threadId,
                flowIndex = scope.flowIndex,
            ),
        )
        // A failure from the service is passed through unchanged. A null detail becomes a
        // successful empty list.
        return service.loadMergeRenderTaskDetail(
            FastMergeRenderTaskDetailQuery(
                referenceId = scope.threadId,
                null,
                flowIndex = scope.flowIndex,
            ),
        ).fold(
            onSuccess = { detail ->
                Result.success(
                    detail?.let {
                        // The watermark is looked up only when the detail has a recordId.
                        // runCatching turns any error from the store into a null watermark, so the
                        // render is still listed.
                        val watermark = it.recordId?.let { recordId ->
                            runCatching {
                                provenanceStore
                                    ?.renderWatermark(scope, recordId)
                            }.getOrNull()
                        }
                        // The result has at most one element, and it is empty when the mapper
                        // returns null.
                        listOfNotNull(
                            FastRenderedMp4Mapper.fromServerDetail(
                                scope = scope,
                                detail = it,
                                knownWatermark = watermark,
                            ),
                        )
                    } ?: emptyList(),
                )
            },
            onFailure = { Result.failure(it) },
        )
    }

    /**
     * Returns null only when there is no render service. A failed service call is thrown through
     * getOrThrow rather than returned as null.
     */
    private suspend fun loadManifestFromRenderDetail(
        threadId: String,
        flowIndex: String?,
    ): FastFinalRawManifest? {
        val service = renderService ?: return null
        // For example, flowIndex null or "" uses the legacy query keyed only by thread, while "2"
        // uses the versioned query.
        return if (flowIndex.isNullOrEmpty()) {
            FastFinalManifestMapper.fromLegacy(
                detail = service.loadLegacyTaskDetail(FastLegacyTaskDetailQuery(threadId)).getOrThrow(),
                threadId = threadId,
                origin = origin,
            )
        } else {
            FastFinalManifestMapper.fromVersioned(
                detail = service.loadVersionedTaskDetail(FastVersionedTaskDetailQuery(threadId, flowIndex)).getOrThrow(),
                threadId = threadId,
                origin = origin,
            )
        }
    }
}
