package com.jalderel.ai.feature.create.fast.final_

import android.content.Context
import duration.PreviewDurationResolver
import java.io.File

class PreviewCacheManager(context: Context, val downloader: PreviewDownloader) {
    val cache = FastFinalAssetCache(File(context.applicationContext.cacheDir, "fast-final-preview-lru"))
    val durationResolver = PreviewDurationResolver(0)
    /**
     * Holds the cache's monitor while deleting leftover ".part" files; a missing or unreadable
     * directory deletes nothing.
     */
    fun deletePartialFiles() = synchronized(cache) { cache.rootDir.listFiles().orEmpty().filter { it.isFile && it.name.endsWith(".part") }.forEach { it.delete() } }
}
