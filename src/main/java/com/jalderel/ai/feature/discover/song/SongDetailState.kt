/*
 * Immutable snapshot of the song detail screen: song identity, display text, cover, works, and the
 * loading, missing-data and error flags.
 */
package com.jalderel.ai.feature.discover.song

import com.jalderel.ai.feature.discover.WorkCard

data class SongDetailState(
    val songId: String,
    val songName: String,
    val artistName: String,
    val coverUrl: String,
    val works: List<WorkCard>,
    val isLoading: Boolean,
    val isDataMissing: Boolean,
    val error: String?,
)
