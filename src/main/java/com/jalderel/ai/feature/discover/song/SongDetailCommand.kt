/*
 * The work the song detail store asks to run: loading one song's detail by id.
 */
package com.jalderel.ai.feature.discover.song

import com.jalderel.ai.mvi.Command

sealed class SongDetailCommand : Command {
    data class FetchSongDetail(val songId: String) : SongDetailCommand()
}
