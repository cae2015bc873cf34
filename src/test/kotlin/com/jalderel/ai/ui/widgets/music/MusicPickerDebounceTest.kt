package com.jalderel.ai.ui.widgets.music

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import trim.TimeRange as TrimRange

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MusicPickerDebounceTest {
    @Test
    fun fastTrimDebounceJobCommitsThePendingRangeToTheFragmentsStore() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MusicPickerFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "picker").commitNow()
        val store = fragment.store
        store.send(MusicPickerUserIntent.LoadInitial(isLoggedIn = true, fastMode = true))
        store.send(MusicPickerUserIntent.TrimRangeChanged(TrimRange(2f, 8f)))
        runBlocking {
            val command = withTimeout(5_000) { store.commands.first { it is MusicPickerCommand.DebounceFastTrimCommit } }
            fastTrimDebounceJob(fragment, command)
            val committed = withTimeout(5_000) { store.state.first { it.pendingTrimRange == null && it.trimRange.end == 8f } }
            assertEquals(TrimRange(2f, 8f), committed.trimRange)
        }
    }
}
