/*
 * Checks the mock report, payment and notification adapters on their own. Each test creates a
 * fresh adapter, with no server involved.
 */
package com.jalderel.ai.adapter.mock

import com.jalderel.ai.adapter.notification.mock.MockNotificationAdapter
import com.jalderel.ai.adapter.payment.mock.MockPaymentAdapter
import com.jalderel.ai.adapter.report.mock.MockReportAdapter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MockAdaptersTest {
    @Test
    fun reportingAWorkAndBlockingAUserSucceed() = runBlocking {
        val reports = MockReportAdapter()
        assertTrue(reports.submitReport("work_1", "spam").isSuccess)
        assertTrue(reports.blockUser("user_1").isSuccess)
    }

    @Test
    fun mockPaymentNeverGrantsMembership() = runBlocking {
        val payment = MockPaymentAdapter()
        assertFalse(payment.getMembershipDetail().getOrThrow().isPremium)
        // A user who never opened membership is reported as such, alongside isPremium being false.
        assertTrue(payment.checkNeverOpenedMember().getOrThrow())
    }

    @Test
    fun mockNotificationsRememberWhatWasRead() = runBlocking {
        val notifications = MockNotificationAdapter()
        assertEquals(3, notifications.fetchNotifications().getOrThrow().size)
        notifications.markAsRead("notif_1")
        assertTrue(notifications.markRead("notif_2").isSuccess)
        // Marking notif_1 twice and notif_2 once through the two read methods leaves exactly those
        // two ids, so both methods record a read.
        notifications.markAsRead("notif_1")
        assertEquals(setOf("notif_1", "notif_2"), notifications.getReadIds())
    }
}
