/*
 * Immutable data for one song entry, including its rank and remix count.
 */
package com.jalderel.ai.feature.discover

data class SongCard(
    val id: String,
    val coverUrl: String,
    val songName: String,
    val artistName: String,
    val rank: Int,
    val remixCount: Int
)
