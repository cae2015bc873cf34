/*
 * Reports the visible items of the music list or the used-tracks list after a second post to that
 * list's view queue.
 */
package com.jalderel.ai.ui.widgets.music

internal class MusicPickerDeferredRunnable(
    private val host: MusicPickerFragment,
    private val stage: Int,
) : Runnable {

    override fun run() {
        // Stages 0 and 1 re-post themselves as 2 and 3. Stage 2 reports rvMusics, and every other
        // value reports the used tracks.
        when (stage) {
            0 -> host.binding.rvMusics.post(MusicPickerDeferredRunnable(host, 2))
            1 -> host.usedTracksRecycler.post(MusicPickerDeferredRunnable(host, 3))
            2 -> host.reportVisibleItems(
                host.binding.rvMusics,
                host.musicListAdapter.currentList,
            )
            else -> host.reportVisibleItems(
                host.usedTracksRecycler,
                host.usedTrackAdapter.currentList,
            )
        }
    }
}
