/*
 * Checks InboxStore's reducers. Loading sets the list and the unread count. A click lowers the
 * count at once, emits MarkRead and navigates. A failed refresh keeps the earlier list.
 */
package com.jalderel.ai.feature.inbox

import com.jalderel.ai.spec.notification.NotificationItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InboxStoreTest {
    private val store = InboxStore()

    /**
     * Every note is unread and differs only by id, so two calls with the same id compare equal.
     */
    private fun note(id: String) = NotificationItem(id, "title", "summary", null, null, "body", null, null, 0L, false)

    @Test
    fun openingANotificationMarksItReadAndNavigates() {
        val loaded = store.reduceResult(store.state.value, InboxResultIntent.NotificationsLoaded(listOf(note("1"), note("2")))).state
        // Both notes are unread, so the count is 2. Opening one drops it to 1 before any server
        // reply.
        assertEquals(2, loaded.unreadCount)
        val click = store.reduceUser(loaded, InboxUserIntent.ClickNotification(note("1")))
        assertEquals(InboxCommand.MarkRead("1"), click.command)
        assertEquals(listOf(InboxSideEffect.NavigateToDetail(note("1"))), click.sideEffects)
        assertEquals(1, click.state.unreadCount)
    }

    @Test
    fun aFailedLoadKeepsTheListAndEndsBothSpinners() {
        val loaded = store.reduceResult(store.state.value, InboxResultIntent.NotificationsLoaded(listOf(note("1")))).state
        val refreshing = store.reduceUser(loaded, InboxUserIntent.Refresh)
        assertEquals(InboxCommand.FetchNotifications, refreshing.command)
        assertTrue(refreshing.state.isRefreshing)
        // The failure clears both the refresh and the loading flags and keeps the earlier list. It
        // emits one error side effect.
        val failed = store.reduceResult(refreshing.state, InboxResultIntent.LoadFailed("offline"))
        assertFalse(failed.state.isRefreshing)
        assertFalse(failed.state.isLoading)
        assertEquals(listOf(note("1")), failed.state.notifications)
        assertEquals(listOf(InboxSideEffect.ShowError("offline")), failed.sideEffects)
    }
}
