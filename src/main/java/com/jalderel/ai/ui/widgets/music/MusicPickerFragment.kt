package com.jalderel.ai.ui.widgets.music

import androidx.fragment.app.viewModels
import com.jalderel.ai.ui.adaptive.AdaptiveBaseFragment
import kotlinx.coroutines.Job

class MusicPickerFragment : AdaptiveBaseFragment() {
    val store: MusicPickerStore by viewModels()

    /** The running list load; DispatchLambda clears it when that job ends. */
    var loadJob: Job? = null
}
