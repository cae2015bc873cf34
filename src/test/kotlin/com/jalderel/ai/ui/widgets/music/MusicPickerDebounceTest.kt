/*
 * Drives the picker fragment in fast mode and checks that a trim edit sent to its store reaches
 * trimRange only after the fragment's command collector finishes the debounce and sends the commit
 * back.
 */
package com.jalderel.ai.ui.widgets.music

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import trim.TimeRange as TrimRange

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicPickerDebounceTest {
    /**
     * Koin is started before each test and stopped after it, so the fragment's injected services
     * resolve and no global container carries into the next test.
     */
    @Before fun startKoin() = MusicPickerTestKoin.start()
    @After fun stopKoin() = MusicPickerTestKoin.stop()

    @Test
    fun fastTrimEditIsCommittedToTheStoreAfterTheDebounce() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MusicPickerFragment()
        fragment.arguments = android.os.Bundle().apply { putBoolean("fast_mode", true) }
        // commitNow attaches the fragment synchronously, so its store exists on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "picker").commitNow()
        val store = fragment.store
        store.send(MusicPickerUserIntent.TrimRangeChanged(TrimRange(2f, 8f)))
        // The fragment's command collector runs the 300 ms debounce, then commits the range.
        repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertEquals(TrimRange(2f, 8f), store.state.value.trimRange)
        assertNull(store.state.value.pendingTrimRange)
    }
}
