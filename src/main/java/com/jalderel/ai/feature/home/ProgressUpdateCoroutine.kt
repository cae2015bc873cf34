/*
 * Polls every 250 ms while the scope is active and sets the home loading bar to the current page's
 * playback fraction on a scale of 0 to 1000. The bar reads 0 when there is no player or the
 * duration is not positive.
 */
package com.jalderel.ai.feature.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Suppress("ConstPropertyName")
private const val HOME_PROGRESS_POLL_INTERVAL_MS = 250L
private const val HOME_PROGRESS_MAX_VALUE = 1000

internal suspend fun CoroutineScope.updateProgress(fragment: HomeFragment) {
    while (isActive) {
        with(fragment) {
            val currentBinding = binding
            if (currentBinding != null) {
                val progressBar = currentBinding.loadingBar
                val currentPos = currentBinding.feedPager.currentItem
                val player = feedPlayback?.cache?.getPlayer(currentPos)
                val duration = player?.duration ?: 0L

                // An unknown duration in media3 is negative, so it goes to the else branch.
                // Example: 30000 ms of 120000 gives 0.25, so the bar shows 250.
                if (player != null && duration > 0) {
                    val percent = player.currentPosition.toFloat() / duration.toFloat()
                    progressBar.progress =
                        (percent * HOME_PROGRESS_MAX_VALUE).toInt().coerceIn(0, HOME_PROGRESS_MAX_VALUE)
                } else {
                    progressBar.progress = 0
                }
            }
        }
        delay(HOME_PROGRESS_POLL_INTERVAL_MS)
    }
}
