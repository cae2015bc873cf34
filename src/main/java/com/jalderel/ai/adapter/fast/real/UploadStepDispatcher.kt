/*
 * Forwards (current, total) progress with its state and channel to a static step reporter: kind 0
 * goes to the music upload step, any other value to the reference upload step.
 */
package com.jalderel.ai.adapter.fast.real

import kotlin.jvm.internal.l0_2
import kotlinx.coroutines.channels.s

class UploadStepDispatcher(
    private val state: l0_2,
    private val channel: s,
    private val kind: Int,
) : (Long, Long) -> Unit {
    override operator fun invoke(current: Long, total: Long) = when (kind) {
        0 -> RealFastMusicUploadStep.publishScaledProgress(state, channel, current, total)
        else -> RealFastReferenceUploadStep.reportProgress(state, channel, current, total)
    }
}
