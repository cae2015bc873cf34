/*
 * Continues staged release: each run releases one player and reschedules itself through the
 * queue's scheduler until the shared iterator is exhausted.
 */
package com.jalderel.ai.feature.home

import androidx.media3.exoplayer.ExoPlayer

/** 管道续接处理：后续释放调度。 */
class ReleaseNextStepAlt(
    private val queue: IncrementalReleaseQueue,
    private val iterator: Iterator<ExoPlayer>
) : () -> Unit {
    override fun invoke() {
        PlayerReleaseFunction.releaser.invoke(iterator.next())
        if (iterator.hasNext()) {
            queue.scheduler.invoke(ReleaseNextStepAlt(queue, iterator))
        }
    }
}
