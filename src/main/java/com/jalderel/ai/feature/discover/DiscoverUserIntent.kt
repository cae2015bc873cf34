/*
 * Defines each user action the discover screen can emit as one sealed set of UserIntent values,
 * which callers pass to the screen's store through send; because the class is sealed, a when over
 * these intents can be exhaustive.
 */
package com.jalderel.ai.feature.discover

import com.jalderel.ai.mvi.UserIntent

// ─── Intents ───

sealed class DiscoverUserIntent : UserIntent {
    data class SwitchTab(val tab: DiscoverTab) : DiscoverUserIntent()
    data object Refresh : DiscoverUserIntent()
    data object LoadMore : DiscoverUserIntent()

    /**
     * RemixWork and ClickWork both carry the work's createType with its id, so a single (id, type)
     * tile callback can build either intent.
     */
    data class RemixWork(val workId: String, val createType: String) : DiscoverUserIntent()
    data class DownloadWork(val workId: String) : DiscoverUserIntent()
    data class ShareWork(val workId: String) : DiscoverUserIntent()
    data class ToggleLike(val workId: String) : DiscoverUserIntent()
    data class ClickSong(val songId: String) : DiscoverUserIntent()
    data class ClickTemplate(val templateId: String) : DiscoverUserIntent()
    data class ClickWork(val workId: String, val createType: String) : DiscoverUserIntent()

    data object EnterSearchMode : DiscoverUserIntent()
    data class Search(val query: String) : DiscoverUserIntent()
    data object ClearSearch : DiscoverUserIntent()
    data class RemoveHistoryItem(val query: String) : DiscoverUserIntent()
    data object ClearAllHistory : DiscoverUserIntent()
}
