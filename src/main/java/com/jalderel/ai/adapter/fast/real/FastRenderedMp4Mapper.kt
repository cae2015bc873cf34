package com.jalderel.ai.adapter.fast.real

import com.jalderel.ai.spec.fast.final_.FastJsonValue
import com.jalderel.ai.spec.fast.final_.FastMergeFlowIndex
import com.jalderel.ai.spec.fast.final_.FastMergeRenderPhase
import com.jalderel.ai.spec.fast.final_.FastMergeRenderTaskDetail
import com.jalderel.ai.spec.fast.final_.FastRenderIdentityCalculator
import com.jalderel.ai.spec.fast.final_.FastRenderScopeKey
import com.jalderel.ai.spec.fast.final_.FastRenderTaskStatus
import com.jalderel.ai.spec.fast.final_.FastRenderedMp4
import com.jalderel.ai.spec.fast.final_.FastServerConfigMatch

/**
 * Maps a server merge-render task detail to a [FastRenderedMp4] for a local
 * render scope, comparing the server-returned style config identity with the
 * scope's identity.
 */
public object FastRenderedMp4Mapper {
    /** Identity compare between the server style config and the local scope identity. */
    private fun compareIdentity(scope: FastRenderScopeKey, config: FastJsonValue): FastServerConfigMatch {
        val serverIdentity = FastRenderIdentityCalculator.identityOf(config)
        // Only an exact identity equality counts as a match.
        return if (serverIdentity == scope.identity) {
            FastServerConfigMatch.MATCH
        } else {
            FastServerConfigMatch.MISMATCH
        }
    }

    /**
     * Builds a rendered-mp4 reference from a server task detail. Returns null when
     * the server flow index does not match the scope's or the detail has no record id.
     * The result is marked current only when the server reports it as current and its
     * style config identity matches the scope.
     */
    public fun fromServerDetail(
        scope: FastRenderScopeKey,
        detail: FastMergeRenderTaskDetail,
        knownWatermark: Boolean? = null,
    ): FastRenderedMp4? {
        // A detail from another flow is rejected before any other field is read.
        if (!FastMergeFlowIndex.matches(scope.flowIndex, detail.flowIndex)) return null
        val recordId = detail.recordId ?: return null
        // A missing style config gives UNKNOWN, kept distinct from a compared MISMATCH.
        val match = detail.styleConfig?.let { styleConfig -> compareIdentity(scope, styleConfig.value) }
            ?: FastServerConfigMatch.UNKNOWN
        val status = when (detail.taskStatus.phase) {
            FastMergeRenderPhase.QUEUED -> FastRenderTaskStatus.PENDING
            FastMergeRenderPhase.RENDERING -> FastRenderTaskStatus.RENDERING
            FastMergeRenderPhase.SUCCEEDED -> FastRenderTaskStatus.READY
            FastMergeRenderPhase.FAILED -> FastRenderTaskStatus.FAILED
            // An unrecognised phase is treated as still in progress, not as failed or ready.
            FastMergeRenderPhase.UNKNOWN -> FastRenderTaskStatus.RENDERING
        }
        return FastRenderedMp4(
            recordId = recordId,
            url = detail.resolvedOutputUrl,
            serverConfigMatch = match,
            status = status,
            isCurrent = detail.isCurrent == true && match == FastServerConfigMatch.MATCH,
            null,
            watermark = knownWatermark,
        )
    }

}
