/*
 * Removes a cache entry's source file, its result file and any .part file whose name contains the
 * key, but does nothing while the key is held in locks.
 */
package com.jalderel.ai.util.media.waveform

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun deleteCacheEntryFiles(cache: WaveformCache, cacheKey: String) {
    currentCoroutineContext().ensureActive()
    if (cache.locks.containsKey(cacheKey)) return
    cache.sourceFile(cacheKey).delete()
    cache.resultFile(cacheKey).delete()
    cache.listAllFiles()
        .filter { file -> file.name.contains(cacheKey) && file.name.endsWith(".part") }
        .forEach { it.delete() }
}
