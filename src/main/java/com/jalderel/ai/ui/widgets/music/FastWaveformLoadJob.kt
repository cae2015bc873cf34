/*
 * Generates a waveform for one audio source, emitting a loading intent first, then a loaded or
 * failed intent, each tagged with identity and generation; the final intent is emitted only if the
 * controller's session still equals this request's key.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.spec.fast.waveform.AudioWaveformSource
import kotlinx.coroutines.ensureActive
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

internal suspend fun fastWaveformLoadJob(
    controller: WaveformController,
    identity: String,
    generation: Long,
    location: String,
    key: RequestKey,
) {
    controller.emitter(MusicPickerResultIntent.FastWaveformLoading(identity, generation))
    try {
        val waveform = controller.service.generate(
            AudioWaveformSource(location = location, stableIdentity = identity)
        )
        // Throws if cancelled during generate, so no result is emitted.
        coroutineContext.ensureActive()
        // Drop the result if a newer request has replaced this one.
        if (controller.session != key) return
        controller.emitter(MusicPickerResultIntent.FastWaveformLoaded(identity, generation, waveform))
    } catch (cancelled: CancellationException) {
        // Cancellation propagates instead of being reported as failure.
        throw cancelled
    } catch (error: Exception) {
        coroutineContext.ensureActive()
        if (controller.session == key) {
            controller.emitter(MusicPickerResultIntent.FastWaveformFailed(identity, generation))
        }
    }
}
