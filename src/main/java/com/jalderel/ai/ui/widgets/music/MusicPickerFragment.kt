package com.jalderel.ai.ui.widgets.music

import androidx.fragment.app.viewModels
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import kotlinx.coroutines.Job

class MusicPickerFragment : AdaptiveBaseFragment() {
    @get:JvmName("storeValue")
    val store: MusicPickerStore by viewModels()

    /** Callers name the store both ways (`store`, `getStore()`); both are the one view-model store. */
    fun getStore(): MusicPickerStore = store

    /** The running list load; DispatchLambda clears it when that job ends. */
    var loadJob: Job? = null

    /** The pending debounced search; each keystroke cancels it (SearchTextWatcher). */
    var searchJob: Job? = null

    /** Reads the selection written by [putSelection] after the arguments were replaced. */
    fun reloadArguments() {
        val args = arguments ?: return
        val state = store.state.value
        store.send(
            MusicPickerUserIntent.LoadInitial(
                isLoggedIn = state.isLoggedIn,
                fastMode = args.getBoolean("fast_mode"),
                isPremium = state.isPremium,
                explicitMaxDurationSec = args.getFloat("fast_max_duration_seconds").takeIf { args.containsKey("fast_max_duration_seconds") },
            ),
        )
    }

    companion object {
        /** Writes the current track and range with the same keys the picker's result carries. */
        fun putSelection(arguments: android.os.Bundle, music: MusicItem?, range: TimeRange?) {
            if (music == null) {
                arguments.remove("music_id")
            } else {
                arguments.putString("music_id", music.id)
                arguments.putString("music_title", music.title)
                arguments.putString("music_artist", music.artist)
                arguments.putString("music_url", music.url)
                arguments.putLong("music_duration", music.durationMs)
            }
            arguments.putInt("time_range_start", range?.startSec ?: -1)
            arguments.putInt("time_range_end", range?.endSec ?: -1)
        }
    }
}
