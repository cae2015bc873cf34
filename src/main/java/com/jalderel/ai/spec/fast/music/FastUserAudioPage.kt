/*
 * Bundles one page of tracks with an optional anchor string and an end flag.
 */
package com.jalderel.ai.spec.fast.music

data class FastUserAudioPage(
    val tracks: List<FastMusicTrack>,
    val anchor: String?,
    val end: Boolean,
)
