package com.jalderel.ai.feature.discover

import com.jalderel.ai.mvi.SideEffect

/**
 * One-off side effects emitted by the Discover feature.
 */
sealed class DiscoverSideEffect : SideEffect {

    /** Open the share drawer for a work. */
    data class OpenShareDrawer(val workId: String, val videoUrl: String?) : DiscoverSideEffect()

    /** Start downloading a work. */
    data class StartDownload(val workId: String) : DiscoverSideEffect()

    /** Navigate to a song's detail page. */
    data class NavigateToSongDetail(val songId: String) : DiscoverSideEffect()

    /** Navigate to remix a work with the given create type. */
    data class NavigateToRemix(val workId: String, val createType: String) : DiscoverSideEffect()

    /** Navigate to the Onbeat parameter screen for a template. */
    data class NavigateToOnbeatParams(val templateId: String) : DiscoverSideEffect()

    /** Navigate to search results with the given query. */
    data class NavigateToSearch(val query: String) : DiscoverSideEffect()

    /** Navigate to a work's detail page for its create type. */
    data class NavigateToDetail(val workId: String, val createType: String) : DiscoverSideEffect()

    /**
     * Show an error message. It carries no work or song id, unlike the other effects here, so the
     * message text alone has to say what failed.
     */
    data class ShowError(val message: String) : DiscoverSideEffect()
}
