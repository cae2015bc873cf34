/*
 * Releases the iterator's next player right away through PlayerReleaseFunction.releaser. If more
 * remain, it hands a ReleaseNextStepAlt to the queue's scheduler, so the rest are released one per
 * scheduled step.
 */
package com.jalderel.ai.feature.home

import androidx.media3.exoplayer.ExoPlayer

/**
 * 释放迭代器中的下一项，若还有剩余则通过队列调度下一步。
 */
class ReleaseNextStep(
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
