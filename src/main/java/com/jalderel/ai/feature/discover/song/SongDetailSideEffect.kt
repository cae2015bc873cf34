/*
 * One-shot events the store emits alongside state: open the create flow for this song, open a
 * work, or show an error message.
 */
package com.jalderel.ai.feature.discover.song

import com.jalderel.ai.mvi.SideEffect

sealed class SongDetailSideEffect : SideEffect {
    data class NavigateToCreate(val songId: String, val songName: String) : SongDetailSideEffect()
    data class NavigateToDetail(val workId: String, val createType: String) : SongDetailSideEffect()
    data class ShowError(val message: String) : SongDetailSideEffect()
}
