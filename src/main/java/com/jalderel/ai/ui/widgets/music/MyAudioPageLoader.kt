/*
 * Loads one page of tracks from audioLoader into the dialog's adapter and switches the dialog
 * between its list, empty and error panels. On success it stores the returned cursor and end flag
 * for the next call; on failure it hides the list and offers a retry.
 */
package com.jalderel.ai.ui.widgets.music

import android.view.View
import com.jalderel.ai.R
import com.jalderel.ai.spec.fast.music.FastMusicTrack

/**
 * With append false the page replaces the list; anchor goes to the fetch unchanged.
 */
internal suspend fun FastMyAudioPickerDialog.loadMyAudioPage(append: Boolean, anchor: String?) {
        audioLoader.fetchTextToAudioPages(anchor).onSuccess { page ->
            val appended = page.tracks
            val target = adapter.tracks
            if (append) {
                if (appended.isNotEmpty()) {
                    // The old size is the first new position, so 20 tracks plus 10 appended notify
                    // range (20, 10); an empty page skips the notification.
                    val insertAt = target.size
                    target.addAll(appended)
                    adapter.notifyItemRangeInserted(insertAt, appended.size)
                }
            } else {
                target.clear()
                target.addAll(appended)
                adapter.notifyDataSetChanged()
            }
            cursor = page.anchor
            reachedEnd = page.end
            val count = target.size
            progress.visibility = View.GONE
            // Counts all listed tracks, so an empty appended page still keeps the list shown.
            if (count == 0) {
                recycler.visibility = View.GONE
                loadMore.visibility = View.GONE
                showStatePanel(
                    getString(R.string.music_my_audio_empty),
                    getString(R.string.music_my_audio_empty_subtitle),
                    null,
                    primary = false,
                    null
                )
            } else {
                statePanel.visibility = View.GONE
                recycler.visibility = View.VISIBLE
                loadMore.visibility = if (reachedEnd) View.GONE else View.VISIBLE
                loadMore.isEnabled = true
                loadMore.alpha = 1f
                loadMore.setText(R.string.music_my_audio_load_more)
                refreshPanelLayout()
            }
        }.onFailure { error ->
            progress.visibility = View.GONE
            recycler.visibility = View.GONE
            loadMore.visibility = View.GONE
            // A blank or missing error message falls back to the generic subtitle.
            showStatePanel(
                getString(R.string.music_my_audio_error),
                error.message?.takeIf { it.isNotBlank() } ?: getString(R.string.music_my_audio_error_subtitle),
                getString(R.string.music_my_audio_retry),
                primary = false,
                { DialogAction(this, 2).invoke() }
            )
        }
    }
