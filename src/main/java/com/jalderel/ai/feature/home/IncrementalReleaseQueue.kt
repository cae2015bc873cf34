/*
 * Holds the scheduler for staged player release; releaseNext needs a non-empty iterator, because
 * it calls next() without checking.
 */
package com.jalderel.ai.feature.home

import androidx.media3.exoplayer.ExoPlayer
import com.jalderel.ai.SwitchLambda

/**
 * 增量释放调度器。
 */
class IncrementalReleaseQueue(
    val scheduler: SwitchLambda
) {
    fun releaseNext(iterator: Iterator<ExoPlayer>) = ReleaseNextStep(this, iterator).invoke()
}
