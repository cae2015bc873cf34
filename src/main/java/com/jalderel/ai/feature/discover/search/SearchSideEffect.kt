/*
 * One-off events the search flow emits: opening a song, template or work by id, with works also
 * carrying a create type, or showing an error message.
 */
package com.jalderel.ai.feature.discover.search

import com.jalderel.ai.mvi.SideEffect

sealed class SearchSideEffect : SideEffect {
    data class NavigateToSongDetail(val songId: String) : SearchSideEffect()
    data class NavigateToOnbeatParams(val templateId: String) : SearchSideEffect()
    data class NavigateToDetail(val workId: String, val createType: String) : SearchSideEffect()
    data class ShowError(val message: String) : SearchSideEffect()
}
