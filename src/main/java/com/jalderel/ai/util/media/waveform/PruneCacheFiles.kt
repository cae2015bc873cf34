/*
 * Trims the waveform cache in three passes over a single file listing, sparing any file whose name
 * contains a key currently in locks. The first pass removes part files older than one hour, the
 * second removes other files older than seven days, and the third removes the oldest remaining
 * files until totals fall within 512 MiB and 128 files.
 */
package com.jalderel.ai.util.media.waveform

import java.io.File
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun pruneCacheFiles(cache: WaveformCache) {
    currentCoroutineContext().ensureActive()
    cache.ensureDirectories()
    val activeKeys = cache.locks.keys.toSet()
    val now = System.currentTimeMillis()
    val regularFiles = cache.listAllFiles().filter(File::isFile)

    regularFiles.filter { file ->
        file.name.endsWith(".part") && now - file.lastModified() > 60 * 60_000L && activeKeys.none { key -> file.name.contains(key) }
    }.forEach { it.delete() }

    val cleanFiles = regularFiles.filterNot { it.name.endsWith(".part") }.toMutableList()
    cleanFiles.filter { file -> now - file.lastModified() > 7 * 24 * 60 * 60_000L && activeKeys.none { key -> file.name.contains(key) } }
        .forEach { if (it.delete()) cleanFiles.remove(it) }

    // Evict the least recently used files until the cache fits its size and count limits.
    var totalBytes = cleanFiles.sumOf(File::length)
    var totalFiles = cleanFiles.size
    cleanFiles.sortedWith(compareBy<File> { it.lastModified() }).forEach { file ->
        if (totalBytes <= 512L * 1024L * 1024L && totalFiles <= 128) return@forEach
        if (activeKeys.any { key -> file.name.contains(key) }) return@forEach
        val fileBytes = file.length()
        if (file.delete()) {
            totalBytes -= fileBytes
            totalFiles -= 1
        }
    }
}
