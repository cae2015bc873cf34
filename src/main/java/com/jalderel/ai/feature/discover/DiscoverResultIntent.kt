/*
 * Lists the result values of the discover feature: a loaded tab page, a further page, a load
 * failure, and a like's success or failure.
 */
package com.jalderel.ai.feature.discover

import com.jalderel.ai.mvi.ResultIntent

sealed class DiscoverResultIntent : ResultIntent {
    data class TabDataLoaded(
        val tab: DiscoverTab,
        val works: List<WorkCard>,
        val songs: List<SongCard>,
        val templates: List<TemplateCard>,
        val cursor: String?,
        val hasMore: Boolean
    ) : DiscoverResultIntent()

    /**
     * Same fields as TabDataLoaded, so only this subtype marks the page as a further one rather
     * than the first.
     */
    data class MoreDataLoaded(
        val tab: DiscoverTab,
        val works: List<WorkCard>,
        val songs: List<SongCard>,
        val templates: List<TemplateCard>,
        val cursor: String?,
        val hasMore: Boolean
    ) : DiscoverResultIntent()

    data class LoadFailed(val error: String) : DiscoverResultIntent()

    data class LikeSucceeded(val workId: String, val isLiked: Boolean) : DiscoverResultIntent()

    data class LikeFailed(val workId: String) : DiscoverResultIntent()
}
