/*
 * Runs PreviewCacheManager.previewFlow against a local JDK HttpServer that counts requests per
 * path and answers 404 for paths under /missing. Two manifests share a.mp4 and the song. The first
 * run fails on one clip and the second succeeds. The hit counts then show which files came from
 * the network and which from the cache.
 */
package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastFinalRawManifest
import com.jalderel.ai.spec.fast.final_.FastRawMusicAsset
import com.jalderel.ai.spec.fast.final_.FastRawVideoAsset
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The raw preview's asset fetch: each URL once, failures named by identity, the cache reused. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PreviewCacheManagerTest {
    /**
     * Requests per path; a concurrent map because the server handles exchanges off the test
     * thread.
     */
    private val hits = ConcurrentHashMap<String, Int>()
    /**
     * Port 0 lets the OS pick a free port, which is read back below through server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val path = exchange.requestURI.path
            hits.merge(path, 1, Int::plus)
            // Other paths answer with a body naming the path, so a cached file can be matched to
            // its URL.
            val body = if (path.startsWith("/missing")) null else "bytes of $path".toByteArray()
            // A length of -1 tells HttpServer there is no response body.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1L)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    /**
     * Clip i gets the identity clip-i and a 2 s duration; the music lasts 6 s.
     */
    private fun manifest(vararg clipPaths: String) = FastFinalRawManifest(
        "t1", "1",
        clipPaths.mapIndexed { i, path -> FastRawVideoAsset("clip-$i", "$base$path", i, 2.0) },
        FastRawMusicAsset("music", null, "$base/song.mp3", 6.0),
    )

    @Test
    fun sharedUrlsAreFetchedOnceFailuresNameTheirClipsAndTheCacheIsReused() = runBlocking {
        val cache = PreviewCacheManager(RuntimeEnvironment.getApplication(), PreviewDownloader(OkHttpClient()))

        // a.mp4 appears twice and /missing.mp4 returns 404.
        val failed = cache.previewFlow(manifest("/a.mp4", "/a.mp4", "/missing.mp4")).toList()
        assertEquals(FastFinalRawLoadingEvent(0, 3), failed.first())
        // Only the clip whose file failed is named, while the counts cover all three clips.
        assertEquals(FastFinalFailedState(3, 3, listOf("clip-2")), failed.last())

        val ready = cache.previewFlow(manifest("/a.mp4", "/a.mp4", "/b.mp4")).toList().last() as FastFinalReadyState
        assertEquals(listOf("clip-0", "clip-1", "clip-2"), ready.bundle.videos.map { it.asset.identity })
        // Each file holds what the server sent for its path; clip-0 and clip-1 both read a.mp4's
        // bytes.
        assertTrue(ready.bundle.videos.all { it.file.readText() == "bytes of " + it.asset.url.removePrefix(base) })
        // a.mp4 and the song were cached by the first run; only b.mp4 was new.
        assertEquals(mapOf("/a.mp4" to 1, "/missing.mp4" to 1, "/song.mp3" to 1, "/b.mp4" to 1), hits.toMap())
    }
}
