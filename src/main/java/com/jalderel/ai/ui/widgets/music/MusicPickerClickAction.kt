/*
 * Runs one picker action, chosen by a numeric index, when invoked. Most branches send a
 * MusicPickerUserIntent to the fragment's store. Indices 0 and 2 build and return a repository or
 * a waveform controller from the fragment's lazy services. Index 10 and the fallback change
 * fragment fields first.
 */
package com.jalderel.ai.ui.widgets.music

import androidx.lifecycle.lifecycleScope

internal class MusicPickerClickAction(
    private val actionIndex: Int,
    private val fragment: MusicPickerFragment,
) : () -> Any {
    override fun invoke(): Any = when (actionIndex) {

        0 -> FastMusicRepository(
            selectionService = fragment.fastServiceLazy.value,
            uploadService = fragment.fastWorkspaceLazy.value,
        )

        1 -> {

            fragment.getStore().send(MusicPickerUserIntent.RetryTrending)
        }

        2 -> {

            WaveformController(
                scope = fragment.viewLifecycleOwner.lifecycleScope,
                service = fragment.uploadLazy.value,
                emitter = fragment.getStore()::send,
            )
        }

        3 -> {

            fragment.getStore().send(MusicPickerUserIntent.LogInTapped)
        }

        4 -> {
            // Reads one state snapshot so the id and time range sent together come from the same
            // state; with no selected track nothing is sent.
            val selectedState = fragment.getStore().state.value
            selectedState.selectedTrackId?.let { selectedId ->
                fragment.getStore().send(
                    MusicPickerUserIntent.TrackTapped(
                        trackId = selectedId,
                        currentTimeRange = selectedState.timeRange(),
                    )
                )
            }
            Unit
        }

        5 -> {
            val previewState = fragment.getStore().state.value
            // Taps toggle the preview: a running preview is stopped, otherwise the selected track
            // is tapped again only when it is the preview track and can preview.
            previewState.selectedTrackId?.let { listener ->
                if (previewState.isPreviewing) {
                    fragment.getStore().send(MusicPickerUserIntent.StopPreview)
                } else if (previewState.previewTrackId == listener && previewState.canPreview) {
                    fragment.getStore().send(MusicPickerUserIntent.TrackTapped(listener))
                }
            }
            Unit
        }

        6 -> {
            fragment.isProcessing.value = false
        }

        7 -> {
            fragment.getStore().send(MusicPickerUserIntent.RetryUsedTracks)
        }

        8 -> {
            fragment.getStore().send(MusicPickerUserIntent.ConfirmSelectedTapped)
        }

        9 -> {
            fragment.getStore().send(MusicPickerUserIntent.Skip)
        }

        10 -> {
            // Clears the retry job, the pending jobs and the pasted URL before sending the cancel
            // intent.
            fragment.trendingRetryJob?.cancel()
            fragment.trendingRetryJob = null
            fragment.cancelPendingJobs()
            fragment.lastPastedUrl = null
            fragment.getStore().send(MusicPickerUserIntent.CancelSelectedTapped)
        }

        else -> {
            // Any index outside 0..10, including negatives, sets both pendingMyAudio flags and
            // then requests login, as index 3 does.
            fragment.pendingMyAudioLogin = true
            fragment.pendingMyAudioOpen = true
            fragment.getStore().send(MusicPickerUserIntent.LogInTapped)
        }
    }
}
