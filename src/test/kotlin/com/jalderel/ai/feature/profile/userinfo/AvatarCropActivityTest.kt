/*
 * Feeds AvatarCropActivity a generated 600×400 PNG through the image_uri extra, taps confirm and
 * inspects what reached UploadService. Uploads, bound in Koin, records the request and decodes the
 * file at call time, because the activity deletes that file afterwards. The test checks the key
 * pattern, the JPEG type, the 1024-pixel square size, the colours near the left and right edges,
 * the deleted file, and that the activity finishes with the Completed URL as result_url. Native
 * graphics mode gives real pixel data.
 */
package com.jalderel.ai.feature.profile.userinfo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import com.jalderel.ai.R
import com.jalderel.ai.spec.upload.PlatformVideo
import com.jalderel.ai.spec.upload.UploadProgress
import com.jalderel.ai.spec.upload.UploadRequest
import com.jalderel.ai.spec.upload.UploadService
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AvatarCropActivityTest {
    /** Keeps the request and the uploaded picture, and answers with the stored file's URL. */
    private class Uploads : UploadService {
        var request: UploadRequest? = null
        var uploaded: Bitmap? = null
        override fun upload(request: UploadRequest): Flow<UploadProgress> {
            this.request = request
            // Decoding happens here because the file is gone by the time the assertions run.
            uploaded = File(request.filePath).readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            // Emits one progress step and then Completed, with a URL built from the request's key.
            return flowOf(UploadProgress.Uploading(100), UploadProgress.Completed("https://cdn.example/${request.fileKey}"))
        }
        override suspend fun getSignedUrl(fileKey: String): String = error("unused")
        override suspend fun createPlatformVideo(videoUrl: String, platform: String, durationMs: Long, name: String): Result<Long> = error("unused")
        override suspend fun getPlatformVideo(id: Long): Result<PlatformVideo> = error("unused")
        override fun cancel(taskId: String) = Unit
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun confirmUploadsTheCentredSquareAt1024AndAnswersItsUrl() {
        val uploads = Uploads()
        // The same instance is bound, so the test can read what the activity sent.
        startKoin { modules(module { single<UploadService> { uploads } }) }
        val app = RuntimeEnvironment.getApplication()
        // A wide picture: green side bands outside the centred square, red left and blue right inside it.
        val picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)
        Canvas(picture).apply {
            drawColor(Color.GREEN)
            // Clipping to x 100 to 500 leaves the centred 400-pixel square; red fills all of it.
            clipRect(100, 0, 500, 400)
            drawColor(Color.RED)
            // Clipping again to x 300 to 500 turns the right half of the square blue. Final bands:
            // green 0 to 100 and 500 to 600, red 100 to 300, blue 300 to 500.
            clipRect(300, 0, 500, 400)
            drawColor(Color.BLUE)
        }
        val file = File(app.cacheDir, "picked.png")
        // PNG at quality 100 keeps the source colours exact.
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(app, AvatarCropActivity::class.java).putExtra("image_uri", Uri.fromFile(file))

        // visible() attaches the window, so the crop view is laid out before the tap.
        val activity = Robolectric.buildActivity(AvatarCropActivity::class.java, intent).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.btnCropConfirm).performClick()
        // Runs the main-thread work queued by the click before reading the results.
        shadowOf(Looper.getMainLooper()).idle()

        val request = uploads.request!!
        // 36 hex digits and hyphens is UUID length. The key is also passed as the assertion
        // message, so a failure prints it.
        assertTrue(request.fileKey, request.fileKey.matches(Regex("avatars/[0-9a-f-]{36}\\.jpg")))
        assertEquals("image/jpeg", request.contentType)
        val avatar = uploads.uploaded!!
        // The 400-pixel square is scaled up by 1024 / 400 = 2.56.
        assertEquals(1024, avatar.width)
        assertEquals(1024, avatar.height)
        // x 30 maps back to source x 100 + 30 / 2.56 ≈ 111.7, inside the red band.
        assertEquals(Color.RED, dominant(avatar.getPixel(30, 512)))
        // x 994 maps back to 100 + 994 / 2.56 ≈ 488.3, inside the blue band.
        assertEquals(Color.BLUE, dominant(avatar.getPixel(994, 512)))
        assertFalse("the temp JPEG is deleted", File(request.filePath).exists())
        assertTrue(activity.isFinishing)
        // The result URL is the Completed URL, which equals the CDN prefix plus the key.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("https://cdn.example/${request.fileKey}", shadowOf(activity).resultIntent.getStringExtra("result_url"))
    }

    /** The strongest channel of a JPEG pixel, as a pure colour. */
    private fun dominant(pixel: Int): Int {
        val r = Color.red(pixel); val g = Color.green(pixel); val b = Color.blue(pixel)
        // JPEG shifts exact channel values, so only the largest channel is compared. On ties, red
        // wins first and then green.
        return when (maxOf(r, g, b)) { r -> Color.RED; g -> Color.GREEN; else -> Color.BLUE }
    }
}
