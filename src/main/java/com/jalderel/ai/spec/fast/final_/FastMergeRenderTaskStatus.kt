/*
 * Maps a raw integer status code to a render phase: codes 0 to 3 map to QUEUED, RENDERING,
 * SUCCEEDED and FAILED, and any other code maps to UNKNOWN. A task counts as active only while
 * queued or rendering.
 */
package com.jalderel.ai.spec.fast.final_

@JvmInline
value class FastMergeRenderTaskStatus(val rawValue: Int) {
    val phase: FastMergeRenderPhase
        get() = when (rawValue) {
            0 -> FastMergeRenderPhase.QUEUED
            1 -> FastMergeRenderPhase.RENDERING
            2 -> FastMergeRenderPhase.SUCCEEDED
            3 -> FastMergeRenderPhase.FAILED
            else -> FastMergeRenderPhase.UNKNOWN
        }
    val isActive: Boolean get() = phase == FastMergeRenderPhase.QUEUED || phase == FastMergeRenderPhase.RENDERING
}
