/*
 * Returned by loadUsed: a list of tracks plus an anchor and an end flag.
 */
package com.jalderel.ai.spec.fast.music

data class FastMusicPage(
    val tracks: List<FastMusicTrack>,
    val anchor: String?,
    val end: Boolean,
)
