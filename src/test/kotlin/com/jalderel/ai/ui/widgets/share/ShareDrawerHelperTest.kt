/*
 * Checks where the share helper sends each target: MORE wraps a plain-text send in the system
 * chooser, SAVE_TO_ALBUM starts a download service to the gallery, and a save with no video
 * address starts nothing. runBlocking waits for any coroutine the helper launches in the scope
 * passed to it. Robolectric's shadows record started activities and services, and each nextStarted
 * read removes the oldest one from that record.
 */
package com.jalderel.ai.ui.widgets.share

import android.app.Activity
import android.content.Intent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ShareDrawerHelperTest {

    @Test
    fun moreOpensTheShareSheetWithTitleAndLinkWhenThereIsNoVideo() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        runBlocking {
            ShareDrawerHelper.share(this, activity, ShareTarget.MORE, "My video", "https://app.example/detail?id=7", null, null)
        }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // getParcelableExtra with only a key is deprecated from API 33, hence the suppression.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        // The title and the link are joined by a newline in one text extra.
        assertEquals("My video\nhttps://app.example/detail?id=7", send.getStringExtra(Intent.EXTRA_TEXT))
        assertNull(send.extras?.get(Intent.EXTRA_STREAM))
    }

    @Test
    fun saveToAlbumStartsAGalleryDownloadNamedByThePrefixAndNothingWithoutAVideo() {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            ShareDrawerHelper.share(this, app, ShareTarget.SAVE_TO_ALBUM, "t", "u", null, "brightwave_42_")
        }
        // With no video address, no service is started.
        assertNull(shadowOf(app).nextStartedService)

        runBlocking {
            ShareDrawerHelper.share(this, app, ShareTarget.SAVE_TO_ALBUM, "t", "u", "https://cdn.example/v.mp4", "brightwave_42_")
        }
        val service = shadowOf(app).nextStartedService
        assertEquals("com.jalderel.ai.service.VideoDownloadService", service.component?.className)
        assertEquals("https://cdn.example/v.mp4", service.getStringExtra("url"))
        assertEquals("GALLERY", service.getStringExtra("destination"))
        // The file name is the prefix, then a run of digits, then .mp4.
        assertTrue(service.getStringExtra("file_name")!!.matches(Regex("brightwave_42_\\d+\\.mp4")))
        // Saving starts only the service and no activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
