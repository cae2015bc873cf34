/*
 * Checks DiscoverStore's reducers. reduceUser turns a user intent into a new state and an optional
 * command. reduceResult turns a loaded or failed result into a state and side effects. Each test
 * starts from store.state.value and passes each returned state into the next call by hand.
 */
package com.jalderel.ai.feature.discover

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscoverStoreTest {
    private val store = DiscoverStore()

    /**
     * Only the id, like flag and like count vary between cards. Two cards built with the same
     * arguments therefore compare equal, which the rollback assertion relies on.
     */
    private fun work(id: String, liked: Boolean, likes: Int) = WorkCard(id, "cover", null, "", likes, liked, "MV_AGENT")

    @Test
    fun searchHistoryPutsTheNewestFirstDropsRepeatsAndKeepsTen() {
        var state = store.state.value
        // Eleven searches, "song1" to "song11", go past the ten-entry limit. The assertions below
        // show that the history keeps ten entries with the newest first.
        for (i in 1..11) state = store.reduceUser(state, DiscoverUserIntent.Search("song$i")).state
        assertEquals(10, state.searchHistory.size)
        assertEquals("song11", state.searchHistory.first())
        // The padded query is trimmed before it is stored. It then matches the existing "song5"
        // entry, which moves to the front and is not added a second time.
        state = store.reduceUser(state, DiscoverUserIntent.Search("  song5 ")).state
        assertEquals("song5", state.searchHistory.first())
        assertEquals(1, state.searchHistory.count { it == "song5" })
    }

    @Test
    fun removingAHistoryEntryRemovesOnlyThatEntry() {
        var state = store.state.value
        for (query in listOf("rock", "rock ballad")) state = store.reduceUser(state, DiscoverUserIntent.Search(query)).state
        state = store.reduceUser(state, DiscoverUserIntent.RemoveHistoryItem("rock")).state
        assertEquals(listOf("rock ballad"), state.searchHistory)
    }

    @Test
    fun searchingAShortTermKeepsLongerHistoryEntriesThatContainIt() {
        var state = store.state.value
        // Entries are compared whole, so searching "rock" does not drop "rock ballad". All three
        // stay in the history, newest first.
        for (query in listOf("rock ballad", "jazz", "rock")) state = store.reduceUser(state, DiscoverUserIntent.Search(query)).state
        assertEquals(listOf("rock", "jazz", "rock ballad"), state.searchHistory)
    }

    @Test
    fun loadMoreIsIgnoredWhileLoadingAndAFailedLikeIsRolledBack() {
        val loading = store.reduceUser(store.state.value, DiscoverUserIntent.SwitchTab(DiscoverTab.ONBEAT))
        // Switching to an empty tab asks for its first page, which is why the cursor is null.
        assertEquals(DiscoverCommand.FetchTab(DiscoverTab.ONBEAT, null), loading.command)
        // While that fetch is pending, LoadMore gives no command, so no second request for the tab
        // goes out.
        assertNull(store.reduceUser(loading.state, DiscoverUserIntent.LoadMore).command)

        val loaded = store.reduceResult(
            loading.state,
            DiscoverResultIntent.TabDataLoaded(DiscoverTab.ONBEAT, listOf(work("w_1", false, 2)), emptyList(), emptyList(), "c", true),
        ).state
        // Loading the ONBEAT tab fills both the visible works and that tab's own list.
        assertEquals(loaded.works, loaded.onbeatWorks)
        val liked = store.reduceUser(loaded, DiscoverUserIntent.ToggleLike("w_1")).state
        assertTrue(liked.works.single().isLiked)
        // The like was applied before any reply came. LikeFailed puts the card back to unliked
        // with its original count of 2 and adds a generic error side effect.
        val failed = store.reduceResult(liked, DiscoverResultIntent.LikeFailed("w_1"))
        assertEquals(work("w_1", false, 2), failed.state.works.single())
        assertEquals(listOf(DiscoverSideEffect.ShowError("Action failed")), failed.sideEffects)
    }
}
