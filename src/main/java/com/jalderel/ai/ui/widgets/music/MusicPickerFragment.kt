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
}
