/*
 * Checks HomeStore's feed reducers. They cover per-tab state with its own items, cursor and
 * position, and paging through FetchFeed commands. They also cover optimistic likes rolled back on
 * failure, a pause held by overlays, and when a failed load shows the error state. loaded builds
 * an MV tab by switching to MV and applying one FeedLoaded result with cursor "c1" and more pages
 * available.
 */
package com.jalderel.ai.feature.home

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeStoreTest {
    private val store = HomeStore()

    /**
     * Only the id, like flag and like count vary between items. The video URL is built from the
     * id.
     */
    private fun item(id: String, liked: Boolean = false, likes: Int = 3) =
        FeedItem(id, "t", "https://v/$id.mp4", "", "song", likes, liked, 0L, "mv_agent")

    private fun loaded(vararg items: FeedItem): HomeState {
        val start = store.reduceUser(store.state.value, HomeUserIntent.SwitchTab(HomeTab.MV)).state
        return store.reduceResult(start, HomeResultIntent.FeedLoaded(HomeTab.MV, items.toList(), "c1", true)).state
    }

    @Test
    fun switchingToAnEmptyTabFetchesItsFirstPageAndAFullTabRestoresItsPosition() {
        val first = store.reduceUser(store.state.value, HomeUserIntent.SwitchTab(HomeTab.EFFECTS))
        assertEquals(HomeCommand.FetchFeed(HomeTab.EFFECTS, null), first.command)
        assertEquals(ContentState.LOADING, first.state.contentState)

        // ScrollToIndex(9) on a two-item tab is clamped to the last index, 1.
        val mv = store.reduceUser(loaded(item("a"), item("b")), HomeUserIntent.ScrollToIndex(9)).state
        assertEquals(1, mv.currentTabState.currentIndex)
        val away = store.reduceUser(mv, HomeUserIntent.SwitchTab(HomeTab.EFFECTS)).state
        // Going back to a tab that already has items sends no fetch. The tab comes back at the
        // index it had when it was left.
        val back = store.reduceUser(away, HomeUserIntent.SwitchTab(HomeTab.MV))
        assertNull(back.command)
        assertEquals(1, back.state.currentTabState.currentIndex)
    }

    @Test
    fun loadMoreAsksForTheNextCursorOnlyWhenMoreExistAndNothingLoads() {
        val state = loaded(item("a"))
        // LoadMore passes on the cursor from the last load, "c1".
        assertEquals(HomeCommand.FetchFeed(HomeTab.MV, "c1"), store.reduceUser(state, HomeUserIntent.LoadMore).command)
        // An empty page with a null cursor and hasMore false marks the end. After it, LoadMore
        // sends nothing.
        val end = store.reduceResult(state, HomeResultIntent.FeedLoaded(HomeTab.MV, emptyList(), null, false)).state
        assertNull(store.reduceUser(end, HomeUserIntent.LoadMore).command)
    }

    @Test
    fun likeIsOptimisticAndAFailedResultRollsItBack() {
        val state = loaded(item("feed_mv_7", liked = false, likes = 3))
        val liked = store.reduceUser(state, HomeUserIntent.ToggleLike("feed_mv_7"))
        // The command carries the like flag from before the toggle, false. The state already shows
        // the item liked, with the count raised from 3 to 4.
        assertEquals(HomeCommand.ToggleLike("feed_mv_7", false), liked.command)
        assertTrue(liked.state.currentItem!!.isLiked)
        assertEquals(4, liked.state.currentItem!!.likeCount)

        // A LikeResult whose success flag is false restores the flag and the count of 3. It also
        // emits the retry error resource.
        val failed = store.reduceResult(liked.state, HomeResultIntent.LikeResult("feed_mv_7", false, 0))
        assertFalse(failed.state.currentItem!!.isLiked)
        assertEquals(3, failed.state.currentItem!!.likeCount)
        assertEquals(listOf(HomeSideEffect.ShowError(com.jalderel.ai.R.string.home_action_failed_retry)), failed.sideEffects)
    }

    @Test
    fun anOverlayHoldsThePauseUntilItCloses() {
        // Opening share pauses playback on behalf of the overlay.
        val shared = store.reduceUser(loaded(item("a")), HomeUserIntent.ClickShare("a")).state
        assertTrue(shared.isPausedByOverlay)
        // While the overlay holds the pause, ResumePlayback keeps playback stopped and emits
        // nothing. Only OverlayClosed resumes it.
        val resumed = store.reduceUser(shared, HomeUserIntent.ResumePlayback)
        assertFalse(resumed.state.isPlaying)
        assertTrue(resumed.sideEffects.isEmpty())
        val closed = store.reduceUser(shared, HomeUserIntent.OverlayClosed).state
        assertTrue(closed.isPlaying)
        assertFalse(closed.isPausedByOverlay)
    }

    @Test
    fun aFailedLoadShowsTheErrorOnlyWhileTheTabIsEmpty() {
        val start = store.reduceUser(store.state.value, HomeUserIntent.SwitchTab(HomeTab.MV)).state
        val failed = store.reduceResult(start, HomeResultIntent.FeedLoadFailed(HomeTab.MV, "boom")).state
        // With no items, a failed first load puts the tab in the error state. Retry then fetches
        // the first page again with a null cursor.
        assertEquals(ContentState.ERROR, failed.contentState)
        val retry = store.reduceUser(failed, HomeUserIntent.Retry)
        assertEquals(HomeCommand.FetchFeed(HomeTab.MV, null), retry.command)
        // When the tab already has items, the same failure keeps the content state NORMAL.
        val withItems = store.reduceResult(loaded(item("a")), HomeResultIntent.FeedLoadFailed(HomeTab.MV, "boom")).state
        assertEquals(ContentState.NORMAL, withItems.contentState)
    }
}
