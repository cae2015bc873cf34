/*
 * Downloads a manifest's videos and music into local files and reports progress through a producer
 * scope. Assets are grouped by URL so each URL is fetched once, and the downloads run
 * concurrently. Videos with no known duration are then measured from their local file. The run
 * ends with either a failed state listing the identities involved or a ready state carrying the
 * local bundle.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FinalManifestFunctions
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class ManifestPreviewCollector(
    private val owner: PreviewCacheManager,
    private val manifest: FastFinalRawManifest,
) {
    suspend fun ProducerScope<FastFinalPreviewEvent>.invoke() {
        val videos = FinalManifestFunctions.orderedVideos(manifest.videos)
        // Each URL maps to every identity that uses it, in first-seen order. For example, two
        // videos sharing one URL plus the music give two entries, and the shared entry holds both
        // video identities.
        val uniqueAssets = linkedMapOf<String, MutableList<String>>()
        (videos.map { it.url to it.identity } + (manifest.music.url to FinalManifestFunctions.musicIdentity(manifest.music))).forEach { (url, identity) ->
            uniqueAssets.getOrPut(url) { mutableListOf() }.add(identity)
        }
        val uniqueRemoteAssets = uniqueAssets.map { (url, identities) ->
            RemoteAsset(url = url, identities = identities.distinct())
        }
        val total = uniqueRemoteAssets.size
        send(FastFinalRawLoadingEvent(completed = 0, total = total))
        if (total == 0) {
            send(FastFinalFailedState(0, 0, emptyList()))
            return
        }

        // At most six downloads run at the same time.
        val downloadPermits = Semaphore(6)
        // These are shared by all download coroutines, hence the atomic and concurrent types. The
        // local files are read back below by URL.
        val completed = AtomicInteger(0)
        val localFiles = ConcurrentHashMap<String, File>()
        val failedIdentities = ConcurrentHashMap<String, List<String>>()
        // One coroutine is started per unique asset, and all of them are awaited before any result
        // is checked, so a failure never cuts the other downloads short.
        uniqueRemoteAssets.map { remote ->
            async {
                downloadAll(downloadPermits, owner, remote, this@invoke, completed, total, localFiles, failedIdentities)
            }
        }.awaitAll()

        // If any download failed, the flow reports the finished count and the deduplicated
        // identities of every failed asset.
        if (failedIdentities.isNotEmpty()) {
            send(FastFinalFailedState(completed.get(), total, failedIdentities.values.flatten().distinct()))
            return
        }

        val unresolvedIdentities = ArrayList<String>()
        // A video that already has a duration in the manifest is kept as is; any other video is
        // measured from its downloaded file on the IO dispatcher.
        val resolvedVideos = videos.map { video ->
            val local = requireNotNull(localFiles[video.url])
            if (FinalManifestFunctions.resolvedDurationSeconds(video) != null) {
                video
            } else {
                val duration = try {
                    withContext(Dispatchers.IO) { owner.durationResolver.resolve(local) }
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Throwable) {
                    null
                }
                // Only a finite, positive value is accepted. NaN, infinity, 0.0 or a negative
                // value leaves the video unresolved.
                if (duration != null && duration.isFinite() && duration > 0.0) {
                    video.copy(measuredDurationSeconds = duration)
                } else {
                    unresolvedIdentities += video.identity
                    video
                }
            }
        }

        if (unresolvedIdentities.isNotEmpty()) {
            send(FastFinalFailedState(completed.get(), total, unresolvedIdentities.distinct()))
            return
        }

        // The ready bundle pairs the manifest, now holding the measured durations, with each
        // video's cached file and the music's cached file.
        val resolvedManifest = manifest.copy(videos = resolvedVideos)
        val bundle = FastFinalLocalBundle(
            manifest = resolvedManifest,
            videos = resolvedVideos.map { video -> FastFinalLocalVideo(video, requireNotNull(localFiles[video.url])) },
            music = FastFinalLocalMusic(manifest.music, requireNotNull(localFiles[manifest.music.url])),
        )
        send(FastFinalReadyState(bundle))
    }
}
