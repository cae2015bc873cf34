package com.jalderel.ai.cpsm.adapter

/**
 * checks coil's disk cache for an existing snapshot of [url].
 *
 * the snapshot is closed once the file handle is captured, the
 * returned [Asset] points at the snapshot's file path.
 */
internal class CacheLookup(
    private val holder: DiskCacheHolder,
    private val url: String,
) {

    /**
     * returns the cached asset if a snapshot exists and its file is present, else null.
     */
    @Suppress("ReturnCount")
    fun lookup(): Asset? {
        val snapshot = holder.diskCache.openSnapshot(url) ?: return null
        try {
            val fileHandle = snapshot.data.toFile()
            // A snapshot whose file is gone counts as a cache miss.
            if (!fileHandle.exists()) return null
            return Asset(
                url = url,
                localPath = fileHandle.absolutePath,
                sizeBytes = fileHandle.length(),
            )
        } finally {
            // This close runs on every path, including the early null return. The returned path
            // stays usable after the snapshot is closed.
            snapshot.close()
        }
    }
}
