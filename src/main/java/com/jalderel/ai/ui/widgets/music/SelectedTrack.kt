package com.jalderel.ai.ui.widgets.music

/**
 * A picked track together with its music id and status.
 */
data class SelectedTrack(
    val track: MusicItem,
    val musicId: Long?,
    val status: Int,
    val errorMessage: String? = null,
)
