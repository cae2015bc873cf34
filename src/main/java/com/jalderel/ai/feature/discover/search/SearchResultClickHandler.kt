package com.jalderel.ai.feature.discover.search

/** Search result tap handler: kind 0 sends ClickSong, any other kind sends ClickTemplate. */
class SearchResultClickHandler(
    val fragment: com.jalderel.ai.feature.discover.search.SearchResultFragment,
    val kind: kotlin.Int,
) : (kotlin.String) -> kotlin.Unit {
    /**
     * The id goes unchanged into the intent; the store turns it into a navigation side effect
     * without touching state.
     */
    override operator fun invoke(id: kotlin.String) {
        when (kind) {
            0 -> fragment.searchStore.send(com.jalderel.ai.feature.discover.search.SearchUserIntent.ClickSong(id))
            else -> fragment.searchStore.send(com.jalderel.ai.feature.discover.search.SearchUserIntent.ClickTemplate(id))
        }
    }
}
