/*
 * Models a final render as idle, processing, failed or ready, and only Ready carries a rendered
 * MP4.
 */
package com.jalderel.ai.spec.fast.final_

internal sealed interface FastFinalRenderState {
    data object Idle : FastFinalRenderState
    /**
     * Progress defaults to 0.1 when it is not given.
     */
    data class Processing(
        val recordId: Long?,
        val progress: Float = 0.1f,
    ) : FastFinalRenderState

    data class Failed(
        val code: String?,
        val message: String?,
    ) : FastFinalRenderState

    data class Ready(
        val rendered: FastRenderedMp4,
    ) : FastFinalRenderState
}
