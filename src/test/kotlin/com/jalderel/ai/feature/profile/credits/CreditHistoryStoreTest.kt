/*
 * Exercises CreditHistoryStore's paging. A Loaded result sets records, LoadMore asks for the next
 * page with the current filter, and a following Loaded appends its rows. Once the flags of a
 * Loaded stop further paging, LoadMore sends nothing. A second test checks the date range that the
 * 30-day filter requests.
 */
package com.jalderel.ai.feature.profile.credits

import com.jalderel.ai.spec.user.CreditFilter
import com.jalderel.ai.spec.user.CreditRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreditHistoryStoreTest {

    private val store = CreditHistoryStore()
    private val start = store.state.value

    @Test
    fun loadMoreFetchesTheNextPageAndAppends() {
        val first = CreditRecord("1", "income", 10, 1L)
        // Applied to the initial state, this becomes page 1 holding one record.
        val loaded = store.reduceResult(start, CreditHistoryResultIntent.Loaded(listOf(first), true, false, 3)).state
        val more = store.reduceUser(loaded, CreditHistoryUserIntent.LoadMore)
        // The next page is 2, with the unchanged ALL filter and no date bounds.
        assertEquals(CreditHistoryCommand.Fetch(CreditFilter.ALL, 2, null, null), more.command)

        val second = CreditRecord("2", "expense", -5, 2L)
        // The two flags are the reverse of the first Loaded's; the records are appended, not
        // replaced.
        val appended = store.reduceResult(more.state, CreditHistoryResultIntent.Loaded(listOf(second), false, true, 3)).state
        assertEquals(listOf(first, second), appended.records)
        // The page stays at the one that was requested.
        assertEquals(2, appended.page)
        // With these flags applied, no further page is fetched.
        assertNull(store.reduceUser(appended, CreditHistoryUserIntent.LoadMore).command)
    }

    @Test
    fun lastThirtyDaysFilterFetchesADateRange() {
        val result = store.reduceUser(start, CreditHistoryUserIntent.ChangeFilter(CreditFilter.LAST_30_DAYS))
        val fetch = result.command as CreditHistoryCommand.Fetch
        // End minus start is exactly 30 days in milliseconds: 30 × 24 × 60 × 60 × 1000 =
        // 2,592,000,000.
        assertEquals(30L * 24 * 60 * 60 * 1000, fetch.endTime!! - fetch.startTime!!)
        // Changing the filter restarts from page 1 and marks the state as loading.
        assertEquals(1, fetch.page)
        assertTrue(result.state.isLoading)
    }
}
