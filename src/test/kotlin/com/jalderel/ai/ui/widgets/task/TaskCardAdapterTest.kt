/*
 * Checks that a bound task card shows its title and sends taps, long presses and the more button
 * to three separate callbacks. Each callback appends a tag plus the task id to one list, so the
 * list's order shows which callback fired for which gesture.
 */
package com.jalderel.ai.ui.widgets.task

import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TaskCardAdapterTest {
    /**
     * The second argument is blank and the third is "mv", so the title check below depends on the
     * blank-name fallback.
     */
    private val task = TaskItem("t1", "", "mv", null, "completed", 100, null, null, null, 0L, System.currentTimeMillis())

    @Test
    fun cardTapsLongPressesAndTheMoreButtonReachTheirOwnCallbacks() {
        val calls = mutableListOf<String>()
        // The three lambdas are the open, long-press and more callbacks, in that order, and each
        // tags its entry differently.
        val adapter = TaskCardAdapter({ calls += "open:${it.taskId}" }, { calls += "long:${it.taskId}" }, { calls += "more:${it.taskId}" })
        adapter.submitList(listOf(task))
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, 0)

        // A blank name falls back to the create type.
        assertEquals("mv", holder.title.text.toString())
        // Exactly three entries are expected, so a gesture that fired two callbacks, or none,
        // would change the list.
        holder.itemView.performClick()
        holder.itemView.performLongClick()
        holder.moreButton.performClick()
        assertEquals(listOf("open:t1", "long:t1", "more:t1"), calls)
    }
}
