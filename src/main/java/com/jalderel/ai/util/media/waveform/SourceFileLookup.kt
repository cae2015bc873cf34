/*
 * Finds the cached source file for one key and returns it only when it is a non-empty regular
 * file, refreshing its modification time; otherwise it attempts to delete whatever is at that path
 * and returns null.
 */
package com.jalderel.ai.util.media.waveform

import java.io.File
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal class SourceFileLookup(
    private val cache: WaveformCache,
    private val cacheKey: String,
) {
    suspend fun lookup(): File? {
        currentCoroutineContext().ensureActive()
        val sourceFile = cache.sourceFile(cacheKey)
        return if (sourceFile.isFile && sourceFile.length() > 0L) {
            sourceFile.setLastModified(System.currentTimeMillis())
            sourceFile
        } else {
            sourceFile.delete()
            null
        }
    }
}
