/*
 * Loads trending tracks for a FetchTrending command's anchor and platform; other commands fail the
 * cast.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.mvi.Command

internal suspend fun MusicPickerFragment.handleFetchTrendingCommand(command: Command) {
    val fetchTrendingCommand = command as MusicPickerCommand.FetchTrending
    loadTrendingTracks(fetchTrendingCommand.anchor, fetchTrendingCommand.platform)
}
