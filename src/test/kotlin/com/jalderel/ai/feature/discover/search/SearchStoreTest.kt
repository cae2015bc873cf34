/*
 * Checks SearchStore's reducers. A Search intent starts loading and emits a PerformSearch command.
 * SearchLoaded and SearchFailed settle the state. Taps on results only produce navigation side
 * effects. States are threaded from one reducer call to the next by hand.
 */
package com.jalderel.ai.feature.discover.search

import com.jalderel.ai.feature.discover.SongCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchStoreTest {
    private val store = SearchStore()
    /**
     * One fixed song is used as the loaded result so the result can be compared by equality.
     */
    private val song = SongCard("s1", "cover", "Song", "Artist", 1, 0)

    @Test
    fun aNewSearchClearsOldResultsAndAsksForTheQuery() {
        val loaded = store.reduceResult(
            store.reduceUser(store.state.value, SearchUserIntent.Search("rain")).state,
            SearchResultIntent.SearchLoaded(listOf(song), emptyList(), emptyList()),
        ).state
        assertEquals(listOf(song), loaded.songs)

        // A new search clears the old songs at once, so results for "rain" are not shown while
        // "sun" loads.
        val next = store.reduceUser(loaded, SearchUserIntent.Search("sun"))
        assertEquals(SearchCommand.PerformSearch("sun"), next.command)
        assertTrue(next.state.isLoading)
        assertTrue(next.state.songs.isEmpty())
    }

    @Test
    fun aFailedSearchKeepsTheErrorAndToastsItOnce() {
        val failed = store.reduceResult(
            store.reduceUser(store.state.value, SearchUserIntent.Search("rain")).state,
            SearchResultIntent.SearchFailed("offline"),
        )
        // The failure ends loading and keeps the message in the state. It also emits exactly one
        // ShowError side effect.
        assertFalse(failed.state.isLoading)
        assertEquals("offline", failed.state.error)
        assertEquals(listOf(SearchSideEffect.ShowError("offline")), failed.sideEffects)
    }

    @Test
    fun resultTapsNavigateWithoutChangingState() {
        val state = store.state.value
        val song = store.reduceUser(state, SearchUserIntent.ClickSong("s1"))
        // A tap leaves the state equal to what it was and only adds a navigation side effect.
        assertEquals(state, song.state)
        assertEquals(listOf(SearchSideEffect.NavigateToSongDetail("s1")), song.sideEffects)
        assertEquals(
            listOf(SearchSideEffect.NavigateToOnbeatParams("t1")),
            store.reduceUser(state, SearchUserIntent.ClickTemplate("t1")).sideEffects,
        )
    }
}
