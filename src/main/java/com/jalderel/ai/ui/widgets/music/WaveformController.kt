package com.jalderel.ai.ui.widgets.music

import androidx.lifecycle.LifecycleCoroutineScope
import com.jalderel.ai.spec.fast.waveform.AudioWaveformService
import kotlinx.coroutines.Job

/**
 * Holds the current waveform session and its poll job.
 */
class WaveformController(
    private val scope: LifecycleCoroutineScope,
    internal val service: AudioWaveformService,
    internal val emitter: (MusicPickerResultIntent) -> Unit,
) {
    internal var session: RequestKey? = null
    private var pollJob: Job? = null

    /**
     * Drops the session and cancels polling. Calling it again when already reset changes nothing.
     */
    fun reset() {
        session = null
        pollJob?.cancel()
        pollJob = null
    }
}
