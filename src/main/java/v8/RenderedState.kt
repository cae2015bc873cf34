package v8

import com.jalderel.ai.feature.create.fast.final_.FastFinalRenderRequest
import com.jalderel.ai.spec.fast.final_.FastMergeRenderPhase
import com.jalderel.ai.spec.fast.final_.FastMergeRenderTaskDetail
import com.jalderel.ai.spec.fast.final_.FastRenderIdentityCalculator
import com.jalderel.ai.spec.fast.final_.FastRenderTaskStatus
import com.jalderel.ai.spec.fast.final_.FastRenderedMp4
import com.jalderel.ai.spec.fast.final_.FastServerConfigMatch

/**
 * A merge-render task detail as the final render screen holds it: its style config compared with
 * [request]'s identity (no config gives UNKNOWN), its phase as a task status, and [committed] as
 * the current flag. A detail without a record id yet gets record id 0.
 */
internal fun FastMergeRenderTaskDetail.toRenderedState(
    request: FastFinalRenderRequest,
    watermark: Boolean?,
    createdAtEpochMillis: Long?,
    committed: Boolean,
): FastRenderedMp4 {
    val match = styleConfig?.let {
        if (FastRenderIdentityCalculator.identityOf(it.value) == request.identity()) FastServerConfigMatch.MATCH else FastServerConfigMatch.MISMATCH
    } ?: FastServerConfigMatch.UNKNOWN
    val status = when (taskStatus.phase) {
        FastMergeRenderPhase.QUEUED -> FastRenderTaskStatus.PENDING
        FastMergeRenderPhase.RENDERING, FastMergeRenderPhase.UNKNOWN -> FastRenderTaskStatus.RENDERING
        FastMergeRenderPhase.SUCCEEDED -> FastRenderTaskStatus.READY
        FastMergeRenderPhase.FAILED -> FastRenderTaskStatus.FAILED
    }
    return FastRenderedMp4(recordId ?: 0L, resolvedOutputUrl, match, status, committed, createdAtEpochMillis, watermark)
}
