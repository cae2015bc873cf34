/*
 * Drives the real Fast upload adapters end to end against a StubServer. setUp starts the server,
 * installs ApiClient with a token supplier that reads the mutable token field, then signs in
 * through AuthApi so that later calls carry that token. Each test builds its adapter from Retrofit
 * services made by api() and collects the whole upload Flow with toList. It then checks the events
 * and that the uploaded bytes come back unchanged from the URL in the result, fetched with a plain
 * OkHttpClient.
 */
package com.jalderel.ai.adapter.fast

import com.jalderel.ai.adapter.fast.real.RealFastMusicSelectionAdapter
import com.jalderel.ai.adapter.fast.real.RealFastMusicUploadAdapter
import com.jalderel.ai.adapter.fast.real.RealFastReferenceUploadAdapter
import com.jalderel.ai.network.ApiClient
import com.jalderel.ai.network.api.AuthApi
import com.jalderel.ai.network.api.UploadApi
import com.jalderel.ai.network.api.dto.EmailLoginReqDto
import com.jalderel.ai.network.api.dto.SendEmailCodeReqDto
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadEvent
import com.jalderel.ai.spec.fast.reference.FastReferenceUploadRequest
import com.jalderel.ai.spec.fast.upload.FastMusicUploadEvent
import com.jalderel.ai.spec.fast.upload.FastMusicUploadRequest
import com.jalderel.ai.spec.fast.upload.FastMusicUploadStage
import com.jalderel.ai.stub.StubServer
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Fast music and reference uploads (sign, PUT, save) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RealFastUploadAdaptersTest {
    private lateinit var server: StubServer
    /**
     * The lambda given to ApiClient.install reads this field on each request. Setting it after
     * login therefore makes every later call use the new token without installing the client
     * again. It is null until login finishes.
     */
    private var token: String? = null
    /**
     * Passed as ApiClient.install's first argument; it also holds the files that file() writes.
     */
    private val dir: File = Files.createTempDirectory("uploads").toFile()

    @Before
    fun setUp() {
        server = StubServer().start()
        ApiClient.install(dir, server.baseUrl, { token }, { "en" }, { "device-1" }, {})
        val auth = ApiClient.retrofit.create(AuthApi::class.java)
        runBlocking {
            auth.sendEmailCode(SendEmailCodeReqDto("mia@example.com"))
            // The login code is read from the server's recorded emailCodes, so sendEmailCode must
            // run first. getValue throws if no code was recorded for that address.
            token = auth.loginV2(EmailLoginReqDto("mia@example.com", server.state.emailCodes.getValue("mia@example.com"))).requireData().token
        }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Reified so the service interface is taken from the expected type, as in the three bare api()
     * calls passed to RealFastMusicSelectionAdapter.
     */
    private inline fun <reified T> api(): T = ApiClient.retrofit.create(T::class.java)

    /**
     * Position i holds i.toByte(), which wraps every 256 bytes: for size 4096 that is 0..127 then
     * -128..-1, sixteen times. A byte-for-byte compare therefore catches content that was
     * reordered or cut short.
     */
    private fun file(name: String, size: Int) = File(dir, name).apply { writeBytes(ByteArray(size) { it.toByte() }) }

    @Test
    fun aLocalSongIsUploadedThenSavedAsTheUsersMusic() = runBlocking {
        val song = file("song.mp3", 4096)
        val adapter = RealFastMusicUploadAdapter(api<UploadApi>(), RealFastMusicSelectionAdapter(api(), api(), api()))
        val events = adapter.upload(FastMusicUploadRequest("t1", song.path, "song.mp3", "audio/mpeg", song.length(), 30.0, artist = "Mia")).toList()

        // Every FastMusicUploadStage entry must appear as a StageChanged event, in declaration
        // order, with none skipped or repeated.
        assertEquals(FastMusicUploadStage.entries, events.filterIsInstance<FastMusicUploadEvent.StageChanged>().map { it.stage })
        assertEquals(100, events.filterIsInstance<FastMusicUploadEvent.Progress>().last().percent)
        val result = (events.last() as FastMusicUploadEvent.Completed).result
        assertTrue(result.musicId > 0)
        assertEquals("Mia", result.artist)
        // The bytes are fetched from copyUrl with a fresh OkHttpClient, outside ApiClient, and
        // must equal the local file exactly.
        val served = OkHttpClient().newCall(Request.Builder().url(result.copyUrl).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(song.readBytes(), served)
    }

    @Test
    fun aReferenceImageIsReadableAtItsUrlAndAMissingFileFailsForGood() = runBlocking {
        val image = file("face.png", 1024)
        val adapter = RealFastReferenceUploadAdapter(api<UploadApi>())
        val done = adapter.upload(FastReferenceUploadRequest("r1", image.path, "face.png", "image/png", image.length())).toList().last()
        val result = (done as FastReferenceUploadEvent.Completed).result
        // For a reference upload the identity is expected to equal the URL itself.
        assertEquals(result.url, result.identity)
        val served = OkHttpClient().newCall(Request.Builder().url(result.url).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(image.readBytes(), served)

        // The request passes the rules but the file is gone by the time it is sent.
        val failed = adapter.upload(FastReferenceUploadRequest("r2", File(dir, "gone.png").path, "gone.png", "image/png", 1024)).toList().last()
        // A missing file ends in Failed with code FAST_UPLOAD_FILE and is marked not retryable.
        assertEquals("FAST_UPLOAD_FILE", (failed as FastReferenceUploadEvent.Failed).code)
        assertFalse(failed.retryable)
    }
}
