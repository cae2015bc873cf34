package com.jalderel.ai.sync.internal

import com.jalderel.ai.cpsm.adapter.CacheLookup
import com.jalderel.ai.cpsm.adapter.CacheWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the disk-first fetch chain as the body of a coroutine launched on
 * [AssetLoader.scope]. The disk write after a network fetch runs in a nested
 * `runCatching` so a write failure never surfaces to the caller.
 */
internal class FetchCoroutine(val loader: AssetLoader, val url: String) {
    suspend fun run(): Result<AssetWithSource> = runCatching {
        // The disk read runs on the IO dispatcher. A hit is also copied into memory so the next
        // load returns from there.
        val cached = withContext(Dispatchers.IO) { CacheLookup(loader.l2, url).lookup() }
        if (cached != null) {
            loader.l1.putAsset(url, cached)
            AssetWithSource(cached, AssetSource.L2)
        } else {
            // A fetch failure is rethrown here and becomes the failed Result from the outer
            // runCatching.
            val fresh = loader.l3.fetch(url).getOrThrow()
            // Best-effort cache write: don't fail the load if the disk write fails.
            runCatching {
                withContext(Dispatchers.IO) { CacheWriter(fresh, loader.l2).write() }
            }
            // Memory is filled even when the disk write failed.
            loader.l1.putAsset(url, fresh)
            AssetWithSource(fresh, AssetSource.Network)
        }
    }
}
