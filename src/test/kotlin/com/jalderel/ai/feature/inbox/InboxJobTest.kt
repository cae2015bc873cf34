/*
 * Runs the inbox tab against the test server. A signed-in user is sent a notification, and the
 * list must show it first. A tap must open NotificationDetailFragment in the inbox's detail
 * container with the body text. The opened id must then be the only entry in the read set stored
 * in inbox_prefs.
 */
package com.jalderel.ai.feature.inbox

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalderel.ai.MainActivity
import com.jalderel.ai.R
import com.jalderel.ai.feature.AppJobTest
import com.jalderel.ai.feature.inbox.detail.NotificationDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** Job 4: the inbox tab lists NotificationApi.listAiFeeds, a tap opens the detail and keeps the id as read. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class InboxJobTest : AppJobTest() {

    @Test
    fun theInboxListsTheUsersNotificationsAndATapOpensTheDetail() {
        val user = signIn("noa@example.com")
        // The list is expected to hold two rows in total, with this new notification as the first.
        server.state.notify(user, "Your video is ready", "Neon Skyline", "\"Neon Skyline\" has finished rendering.", null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.nav_inbox).performClick()
        val inbox = activity.currentFragment as InboxFragment
        val list = inbox.requireView().findViewById<RecyclerView>(R.id.inbox_list)
        // The wait needs both the adapter's item count and the laid-out child views, because the
        // rows are read and clicked directly.
        idleUntil { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        assertEquals("Your video is ready", list.getChildAt(0).findViewById<TextView>(R.id.tvTitle).text.toString())

        list.getChildAt(0).performClick()
        idleUntil { inbox.childFragmentManager.findFragmentById(R.id.inbox_detail_container) is NotificationDetailFragment }
        val detail = inbox.childFragmentManager.findFragmentById(R.id.inbox_detail_container)!!.requireView()
        assertEquals("\"Neon Skyline\" has finished rendering.", detail.findViewById<TextView>(R.id.tvBody).text.toString())
        val readIds = activity.getSharedPreferences("inbox_prefs", 0).getStringSet("read_notification_ids", null)
        // Only the tapped notification's id, as a string, is stored as read.
        assertEquals(setOf(user.notifications[0].id.toString()), readIds)
    }
}
