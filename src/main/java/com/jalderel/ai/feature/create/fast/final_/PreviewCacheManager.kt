/*
 * Owns the on-disk preview cache in the app cache directory and turns a manifest into a flow of
 * preview events by running a ManifestPreviewCollector inside channelFlow.
 */
package com.jalderel.ai.feature.create.fast.final_

import android.content.Context
import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import duration.PreviewDurationResolver
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import java.io.File

class PreviewCacheManager(context: Context, val downloader: PreviewDownloader) {
    val cache = FastFinalAssetCache(File(context.applicationContext.cacheDir, "fast-final-preview-lru"))
    val durationResolver = PreviewDurationResolver(0)
    /**
     * Deletes leftover .part files from the cache root while holding the cache's monitor, so it
     * cannot overlap other code synchronized on the same object.
     */
    fun deletePartialFiles() = synchronized(cache) { cache.rootDir.listFiles().orEmpty().filter { it.isFile && it.name.endsWith(".part") }.forEach { it.delete() } }

    /** Fetches the manifest's assets into the cache: progress events, then one failed or ready event. */
    fun previewFlow(manifest: FastFinalRawManifest): Flow<FastFinalPreviewEvent> =
        channelFlow { with(ManifestPreviewCollector(this@PreviewCacheManager, manifest)) { invoke() } }
}
