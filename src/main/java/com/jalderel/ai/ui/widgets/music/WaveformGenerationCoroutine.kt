/*
 * Generates a waveform for a source and publishes it only while the controller still treats this
 * generation and key as the current session. Cancellation is rethrown untouched. A generation
 * error, a later failure, or a waveform whose fingerprint differs from the key sets
 * FAILED_EMPTY_SHELL with an empty list and dispatches WAVEFORM_FAILED. A successful match sets
 * READY with the amplitudes.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.spec.fast.waveform.AudioWaveformSource
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.update

internal class WaveformGenerationCoroutine(
    private val controller: MusicPlaybackController,
    private val source: AudioWaveformSource,
    private val generation: Long,
    private val sourceKey: SourceKey,
) {
    suspend fun run() {
        val waveform = try {
            controller.waveformService.generate(source)
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (exception: Exception) {
            fail()
            return
        }
        try {
            // Throws if the job was cancelled while generate ran, so a cancelled run writes no
            // state.
            coroutineContext.ensureActive()
            // A superseded run returns silently, leaving the newer session's state and events
            // untouched.
            if (!controller.isCurrentSession(generation, sourceKey)) return
            // A result built from some other source is treated as a failure, not shown as this
            // track's waveform.
            if (waveform.sourceFingerprint != sourceKey.fingerprint) {
                controller.mutableState.update { state ->
                    state.copy(
                        waveformState = MusicTempoProvenanceKind.FAILED_EMPTY_SHELL,
                        waveform = emptyList(),
                    )
                }
                controller.dispatchEvent(MusicWidgetEvent.WAVEFORM_FAILED)
                return
            }
            controller.mutableState.update { state ->
                state.copy(
                    waveformState = MusicTempoProvenanceKind.READY,
                    waveform = waveform.amplitudes,
                )
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (exception: Exception) {
            fail()
        }
    }

    private fun fail() {
        // Also checks the session, so a failure from a stale run cannot overwrite the current one.
        if (!controller.isCurrentSession(generation, sourceKey)) return
        controller.mutableState.update { state ->
            state.copy(
                waveformState = MusicTempoProvenanceKind.FAILED_EMPTY_SHELL,
                waveform = emptyList(),
            )
        }
        controller.dispatchEvent(MusicWidgetEvent.WAVEFORM_FAILED)
    }
}
