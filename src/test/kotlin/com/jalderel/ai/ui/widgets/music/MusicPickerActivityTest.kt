package com.jalderel.ai.ui.widgets.music

import android.app.Activity
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicPickerActivityTest {
    @Before fun startKoin() = MusicPickerTestKoin.start()
    @After fun stopKoin() = MusicPickerTestKoin.stop()

    private fun settle() = repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }

    @Test
    fun confirmingATrendingTrackReturnsItToTheCaller() {
        val activity = Robolectric.buildActivity(MusicPickerActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as MusicPickerFragment
        settle()
        // The first page of trending songs was loaded by the picker itself.
        val track = fragment.store.state.value.recommendedMusics.single()
        assertEquals("42", track.id)

        fragment.store.send(MusicPickerUserIntent.SelectMusic(track))
        settle()
        fragment.store.send(MusicPickerUserIntent.ConfirmSelection)
        settle()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The caller reads the result the way the create screens do.
        val result = shadowOf(activity).resultIntent
        val music = MusicPickerUtils.parseMusicExtra(result)!!
        assertEquals("42", music.id)
        assertEquals("https://cdn/song.mp3", music.url)
        assertNull(MusicPickerUtils.parsePendingUpload(result))
    }
}
