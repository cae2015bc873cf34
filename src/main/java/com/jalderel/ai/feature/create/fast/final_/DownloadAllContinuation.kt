/*
 * Fetches one remote asset under a shared concurrency limit, using a cached copy when there is one
 * and otherwise downloading into a part file that the cache then stores. On success the file goes
 * into local under its URL. On failure the asset's identities go into missing. Either way the
 * shared counter is bumped and a progress event is sent.
 */
package com.jalderel.ai.feature.create.fast.final_

import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withTimeout

/**
 * Resolves one [asset] from the cache or the network while holding a [semaphore] permit,
 * records the outcome and reports progress.
 */
internal suspend fun downloadAll(
    semaphore: Semaphore,
    cacheManager: PreviewCacheManager,
    asset: RemoteAsset,
    progress: ProducerScope<FastFinalRawLoadingEvent>,
    completed: AtomicInteger,
    totalAssets: Int,
    local: MutableMap<String, File>,
    missing: MutableMap<String, List<String>>
) {
    semaphore.acquire()
    try {
        val result: Result<File> = cacheManager.cache.getCachedFile(asset.url)?.let { Result.success(it) } ?: run {
            val partial = cacheManager.cache.createPartFile(asset.url)
            try {
                withTimeout(30_000L) {
                    downloadFile(cacheManager.downloader, asset, partial)
                }
                check(partial.isFile && partial.length() > 0L) { "Downloaded asset is empty" }
                Result.success(cacheManager.cache.store(partial, asset.url))
            } catch (timeout: TimeoutCancellationException) {
                partial.delete()
                Result.failure(timeout)
            } catch (cancellation: CancellationException) {
                partial.delete()
                throw cancellation
            } catch (throwable: Throwable) {
                partial.delete()
                Result.failure(throwable)
            }
        }
        result.onSuccess { local[asset.url] = it }.onFailure {
            missing[asset.url] = asset.identities
        }
        progress.send(FastFinalRawLoadingEvent(completed.incrementAndGet(), totalAssets))
    } finally {
        semaphore.release()
    }
}
