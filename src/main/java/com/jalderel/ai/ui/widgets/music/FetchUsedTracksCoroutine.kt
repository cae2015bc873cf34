/*
 * Loads used tracks for a FetchUsedTracks command's anchor; other commands fail the cast.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.mvi.Command

internal suspend fun MusicPickerFragment.handleFetchUsedTracksCommand(command: Command) {
    loadUsedTracks((command as MusicPickerCommand.FetchUsedTracks).anchor)
}
