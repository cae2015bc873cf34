/*
 * Builds every card of the create-mode carousel adapter by hand under Robolectric and checks a
 * title, the generate button's visibility and the mode that a card tap reports.
 */
package com.jalderel.ai.feature.create.workspace

import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WorkspaceAdapterTest {
    @Test
    fun everyModeHasACardAndATapReportsThatCardsMode() {
        val picked = ArrayList<CreateMode>()
        // The first callback collects reported modes. The second calls error, so any generate
        // callback would fail the test.
        val adapter = WorkspaceAdapter({ picked += it }, { error("the carousel never generates") })
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // The adapter has one card for each entry of CreateMode.ordered.
        assertEquals(CreateMode.ordered.size, adapter.itemCount)
        val holders = (0 until adapter.itemCount).map { position ->
            adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, position) }
        }
        assertEquals("Photo karaoke", holders[1].binding.tvModeTitle.text.toString())
        // The card at position 2 hides its generate button.
        assertEquals(View.GONE, holders[2].binding.btnGenerate.visibility)

        // Tapping cards 2 and 3 reports ONBEAT and then DANCE, in that order.
        holders[2].binding.modeCard.performClick()
        holders[3].binding.modeCard.performClick()
        assertEquals(listOf(CreateMode.ONBEAT, CreateMode.DANCE), picked)
    }
}
