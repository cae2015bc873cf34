/*
 * Behaves according to mode. Mode 0 reports visible items on every scroll callback, using
 * whichever list matches the store's current section. Mode 1 hides the keyboard and clears focus
 * when a drag starts. Any other mode value does nothing in either callback.
 */
package com.jalderel.ai.ui.widgets.music

import androidx.recyclerview.widget.RecyclerView

/**
 * Mode 0 reports visible items while scrolling; mode 1 drops input focus when a drag starts.
 */
class MusicListScrollListener(
    private val fragment: MusicPickerFragment,
    private val mode: Int,
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (mode) {
            // Acts only on the DRAGGING state, so settling or going idle does not clear focus
            // again.
            1 -> if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                fragment.hideKeyboard()
                fragment.requireActivity().currentFocus?.clearFocus()
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (mode) {
            // The TRENDING section reads rvMusics with its adapter; every other section reads the
            // used-tracks list.
            0 -> when (fragment.store.state.value.listSection) {
                ListSection.TRENDING -> fragment.reportVisibleItems(fragment.binding.rvMusics, fragment.musicListAdapter.currentList)
                else -> fragment.reportVisibleItems(fragment.usedTracksRecycler, fragment.usedTrackAdapter.currentList)
            }
        }
    }
}
