/*
 * User actions on the song screen: open it for a song id, tap a work, or start creating with this
 * song.
 */
package com.jalderel.ai.feature.discover.song

import com.jalderel.ai.mvi.UserIntent

sealed class SongDetailUserIntent : UserIntent {
    data class Init(val songId: String) : SongDetailUserIntent()
    data class ClickWork(val workId: String, val createType: String) : SongDetailUserIntent()
    data object CreateWithSong : SongDetailUserIntent()
}
