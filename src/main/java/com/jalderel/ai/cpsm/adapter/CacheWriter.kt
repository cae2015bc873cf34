package com.jalderel.ai.cpsm.adapter

import okio.buffer
import okio.source
import java.io.File

/**
 * writes a local file into coil's disk cache.
 */
internal class CacheWriter(
    private val asset: Asset,
    private val holder: DiskCacheHolder,
) {

    /** writes the local file into coil's disk cache if the source file exists. */
    fun write() {
        val sourceFile = asset.localPath?.let { File(it) } ?: return
        if (!sourceFile.exists()) return
        // A null editor means the cache gave no editor for this key, so the write is skipped
        // without error.
        val editor = holder.diskCache.openEditor(asset.url) ?: return
        @Suppress("TooGenericExceptionCaught")
        try {
            holder.diskCache.fileSystem.sink(editor.data).buffer().use { sink ->
                sourceFile.source().buffer().use { source ->
                    sink.writeAll(source)
                }
            }
            // Commit comes only after both streams are closed, so the copied bytes are flushed
            // first.
            editor.commit()
        } catch (t: Throwable) {
            // Abort discards the partial entry, and the rethrow still reports the failure to the
            // caller.
            editor.abort()
            throw t
        }
    }
}
