package com.jalderel.ai.ui.widgets.music

import androidx.lifecycle.LifecycleCoroutineScope
import com.jalderel.ai.spec.fast.waveform.AudioWaveformService
import kotlinx.coroutines.Job

/**
 * Holds the current waveform session and its poll job.
 */
class WaveformController(
    internal val scope: LifecycleCoroutineScope,
    internal val service: AudioWaveformService,
    internal val emitter: (MusicPickerResultIntent) -> Unit,
) {
    internal var session: RequestKey? = null
    private var pollJob: Job? = null

    /** The names the picker's render step uses for the session key and its load job. */
    internal var currentKey: RequestKey? by this::session
    internal var loadJob: Job? by this::pollJob

    /**
     * Drops the session and cancels polling. Calling it again when already reset changes nothing.
     */
    fun reset() {
        session = null
        pollJob?.cancel()
        pollJob = null
    }

    fun clear() = reset()

    internal suspend fun loadWaveform(audioUrl: String, start: Long, waveformId: String, key: RequestKey) =
        fastWaveformLoadJob(this, identity = audioUrl, generation = start, location = waveformId, key = key)
}
