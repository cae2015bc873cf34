/*
 * Fetches a task's detail from renderService and converts it into FastFinalTaskDetail. Either
 * branch attaches audio duration, asset durations and asset URLs taken from the resolved manifest.
 * mapCatching passes a failed load through unchanged and turns an exception thrown during
 * conversion into a failed Result.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.feature.create.fast.final_.fromLegacyTaskDetail
import com.jalderel.ai.feature.create.fast.final_.fromVersionedTaskDetail
import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FastLegacyTaskDetailQuery
import com.jalderel.ai.spec.fast.final_.FastVersionedTaskDetailQuery

// Tasks without a flow index are loaded as legacy task details.
suspend fun FastWorkspaceHostFragment.loadTaskDetail(
    resolvedManifest: FastFinalRawManifest,
    threadId: String?,
    flowIndex: String?
): Result<FastFinalTaskDetail> {
    // Both null and "" take the legacy path.
    return if (flowIndex.isNullOrEmpty()) {
        // The legacy query carries only threadId; the helpers still receive the null or empty
        // flowIndex.
        renderService.loadLegacyTaskDetail(FastLegacyTaskDetailQuery(threadId))
            .mapCatching { detail ->
                fromLegacyTaskDetail(
                    detail = detail,
                    audioDuration = findAssetDurationSeconds(
                        resolvedManifest,
                        threadId,
                        flowIndex,
                        detail.videoUrl
                    ),
                    assetDurations = buildAssetDurationMap(resolvedManifest, threadId, flowIndex),
                    assetUrls = buildAssetUrlMap(resolvedManifest, threadId, flowIndex)
                )
            }
    } else {
        // The versioned path looks up audio duration by generatedVideoUrl, where the legacy path
        // uses videoUrl.
        renderService.loadVersionedTaskDetail(
            FastVersionedTaskDetailQuery(threadId, flowIndex)
        ).mapCatching { detail ->
            fromVersionedTaskDetail(
                detail = detail,
                audioDuration = findAssetDurationSeconds(
                    resolvedManifest,
                    threadId,
                    flowIndex,
                    detail.generatedVideoUrl
                ),
                assetDurations = buildAssetDurationMap(resolvedManifest, threadId, flowIndex),
                assetUrls = buildAssetUrlMap(resolvedManifest, threadId, flowIndex)
            )
        }
    }
}
