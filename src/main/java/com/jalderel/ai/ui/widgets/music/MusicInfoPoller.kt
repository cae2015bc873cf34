/*
 * Fetches info for one musicId every 2 seconds and sends each outcome to the store. Polling stops
 * on a ready or failed result, on a failed request, or on cancellation.
 */
package com.jalderel.ai.ui.widgets.music

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 轮询音乐信息的协程。
 * 每 2s 查询一次，进入终态（READY/FAILED）、请求失败或协程取消时停止。
 */
class MusicInfoPoller(
    private val fragment: MusicPickerFragment,
    private val musicId: Long
) {
    suspend fun run(scope: CoroutineScope) {
        // Both this check and delay end the loop when the scope is cancelled.
        while (scope.isActive) {
            var isTerminal = false
            val result = fragment.musicService.getMusicInfo(musicId)
            result.onSuccess { info ->
                fragment.store.send(MusicPickerResultIntent.MusicInfoFetched(info))
                // Any other success keeps polling.
                if (info.isReady || info.isFailed) {
                    isTerminal = true
                }
            }
            // A failed request is reported once with its message and is not retried.
            result.exceptionOrNull()?.let { error ->
                fragment.store.send(
                    MusicPickerResultIntent.MusicInfoFetchFailed(
                        musicId = musicId,
                        error = error.message
                    )
                )
                isTerminal = true
            }
            if (isTerminal) break
            delay(2_000)
        }
    }
}
