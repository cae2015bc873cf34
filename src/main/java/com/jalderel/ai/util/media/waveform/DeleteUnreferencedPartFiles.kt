/*
 * Deletes every file from listAllFiles whose name contains none of the keys currently in locks,
 * taking a snapshot of those keys first.
 */
package com.jalderel.ai.util.media.waveform

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun deleteUnreferencedPartFiles(cache: WaveformCache) {
    currentCoroutineContext().ensureActive()
    cache.ensureDirectories()
    val activeKeys = cache.locks.keys.toSet()
    cache.listAllFiles()
        .filter { file -> activeKeys.none { key -> file.name.contains(key) } }
        .forEach { it.delete() }
}
