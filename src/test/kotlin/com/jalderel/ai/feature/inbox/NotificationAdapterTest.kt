/*
 * Binds a single view holder of NotificationAdapter first to an unread item and then to a read
 * one. The unread dot and title colour must be reset on rebind. The click callback must report the
 * item bound last.
 */
package com.jalderel.ai.feature.inbox

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalderel.ai.R
import com.jalderel.ai.spec.notification.NotificationItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NotificationAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun item(id: String, read: Boolean) =
        NotificationItem(id, "Title $id", "Summary", null, null, "Body", null, null, System.currentTimeMillis(), read)

    @Test
    fun unreadRowsShowTheDotAndARecycledReadRowDropsItAndReportsItsOwnItem() {
        val clicked = mutableListOf<String>()
        // The callback collects clicked ids, so the test can see which item a row reports.
        val adapter = NotificationAdapter { clicked += it.id }
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.submitList(listOf(item("a", read = false), item("b", read = true)))
        // Idling the main looper lets the submitted list be applied before the holder is bound.
        android.os.Looper.getMainLooper().let { org.robolectric.Shadows.shadowOf(it).idle() }

        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, (holder.binding.dotUnread as View).visibility)
        assertEquals(ContextCompat.getColor(context, R.color.inbox_text_primary), (holder.binding.tvTitle as TextView).currentTextColor)

        // Rebinding the same holder to the read item must hide the dot and switch the title to the
        // read colour.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(View.GONE, (holder.binding.dotUnread as View).visibility)
        assertEquals(ContextCompat.getColor(context, R.color.inbox_text_read), (holder.binding.tvTitle as TextView).currentTextColor)
        holder.itemView.performClick()
        // The click reports "b", the item now bound, and not "a", which the holder showed first.
        assertEquals(listOf("b"), clicked)
    }
}
