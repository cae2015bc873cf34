/*
 * Runs WorkDetailStore's reducers. Init turns a numeric work id into a fetch command, ToggleLike
 * updates the like at once and emits the request, and LikeFailed rolls that update back.
 */
package com.jalderel.ai.feature.detail

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkDetailStoreTest {
    private val store = WorkDetailStore()

    @Test
    fun aNumericWorkIdIsFetchedAndAnyOtherIsReported() {
        // Init with "42" emits FetchDetail(42L). Init with "abc" emits no command and sets the
        // error message Invalid work id.
        val ok = store.reduceUser(store.state.value, WorkDetailUserIntent.Init("42", "ONBEAT"))
        assertEquals(WorkDetailCommand.FetchDetail(42L), ok.command)
        val bad = store.reduceUser(store.state.value, WorkDetailUserIntent.Init("abc", "ONBEAT"))
        assertNull(bad.command)
        assertEquals("Invalid work id", bad.state.errorMessage)
    }

    @Test
    fun aFailedLikeRestoresTheCountWithoutGoingBelowZero() {
        val init = store.reduceUser(store.state.value, WorkDetailUserIntent.Init("7", "MV_AGENT")).state
        // From a state that is not liked, ToggleLike emits ToggleLike(7L, true) and raises the
        // count from 0 to 1 before any server answer.
        val liked = store.reduceUser(init, WorkDetailUserIntent.ToggleLike)
        assertEquals(WorkDetailCommand.ToggleLike(7L, true), liked.command)
        assertEquals(1, liked.state.likeCount)
        // LikeFailed reverses the change: isLiked becomes false, the count drops from 1 back to 0,
        // and the message Like failed is set.
        val failed = store.reduceResult(liked.state, WorkDetailResultIntent.LikeFailed).state
        assertEquals(false, failed.isLiked)
        assertEquals(0, failed.likeCount)
        assertEquals("Like failed", failed.errorMessage)
    }
}
