/*
 * The loading outcomes the song detail store reduces: the song with the works that use it, a song
 * that does not exist, or a failure message.
 */
package com.jalderel.ai.feature.discover.song

import com.jalderel.ai.feature.discover.WorkCard
import com.jalderel.ai.mvi.ResultIntent

sealed class SongDetailResultIntent : ResultIntent {
    data class DataLoaded(
        val songName: String,
        val artistName: String,
        val coverUrl: String,
        val works: List<WorkCard>,
    ) : SongDetailResultIntent()

    data object DataMissing : SongDetailResultIntent()

    data class LoadFailed(val error: String) : SongDetailResultIntent()
}
