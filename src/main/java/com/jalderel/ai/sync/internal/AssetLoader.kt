package com.jalderel.ai.sync.internal

import com.jalderel.ai.cpsm.adapter.Asset
import com.jalderel.ai.cpsm.adapter.AssetFetcher
import com.jalderel.ai.cpsm.adapter.DiskCacheHolder
import com.jalderel.ai.cpsm.adapter.FetchException
import app.compat.CompatWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import java.util.concurrent.ConcurrentHashMap

/**
 * Three-tier loader that composes the cache layers.
 *
 * Tier order (stops at the first hit):
 *  1. [CompatWrapper] (memory)
 *  2. [DiskCacheHolder] (disk) reads via [com.jalderel.ai.cpsm.adapter.CacheLookup]
 *  3. Network [AssetFetcher], written to disk via
 *     [com.jalderel.ai.cpsm.adapter.CacheWriter] on success
 *
 * Single-flight: concurrent callers for the same URL share one in-flight
 * `Deferred` keyed in [inFlight]. First caller wins; later callers await the
 * same result instead of issuing parallel fetches.
 */
internal class AssetLoader(
    internal val l1: CompatWrapper,
    internal val l2: DiskCacheHolder,
    internal val l3: AssetFetcher,
    /**
     * Scope the disk and network fetches run in.
     */
    internal val scope: CoroutineScope,
) {
    internal val inFlight = ConcurrentHashMap<String, Deferred<Result<AssetWithSource>>>()

    /**
     * Load the asset for [url] and return it together with the load status.
     * Memory hits skip disk + network; disk hits skip network; everything
     * else triggers a single-flight network fetch + disk write-through.
     */
    suspend fun load(url: String): Pair<Any, Asset?> {
        // ── memory ────────────────────────────────────────────────────────
        l1.getAsset(url)?.let {
            // Touch the entry in the memory cache's backing store.
            synchronized(l1) {
                l1.getAsset(url)
            }
            return Pair(LoadStatus.FIRST, it)
        }

        // ── disk + network with single-flight coalescing ─────────────────
        val startFetch = DispatchLambda(0, this, url)
        // computeIfAbsent is atomic per key, so only one fetch is started per URL while its entry
        // exists.
        @Suppress("UNCHECKED_CAST")
        val deferred = inFlight.computeIfAbsent(url) { key ->
            startFetch(key) as Deferred<Result<AssetWithSource>>
        }
        val result = try {
            deferred.await()
        } finally {
            // Every waiter runs this, even on cancellation. The two-argument remove drops only
            // this Deferred, never a newer one. After removal the next caller starts a fresh
            // fetch, so failures are not cached.
            inFlight.remove(url, deferred)
        }

        return result.fold(
            onSuccess = {
                val status = when (it.source) {
                    // FetchCoroutine yields only L2 or Network, so this branch is not reached from
                    // it.
                    AssetSource.L1 -> LoadStatus.FIRST
                    AssetSource.L2 -> LoadStatus.SECOND
                    AssetSource.Network -> LoadStatus.THIRD
                }
                Pair(status, it.asset)
            },
            onFailure = { e ->
                val retryable = when (e as? FetchException) {
                    // Failures that are not FetchException count as retryable; only Decode does
                    // not.
                    null, is FetchException.Network -> true
                    is FetchException.Decode -> false
                    FetchException.Timeout, is FetchException.Unknown -> true
                }
                Pair(Failure(e, retryable), null)
            },
        )
    }
}
