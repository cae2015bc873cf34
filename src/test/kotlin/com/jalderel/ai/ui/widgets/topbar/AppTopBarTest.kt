/*
 * Checks that AppTopBar shows at most two action items. A list of three is rejected with
 * IllegalArgumentException, and the two actions already shown remain in the container afterwards.
 */
package com.jalderel.ai.ui.widgets.topbar

import android.widget.LinearLayout
import com.jalderel.ai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppTopBarTest {
    /**
     * The app theme is set on the context before any bar is created, presumably so the bar's
     * layout can resolve its themed attributes.
     */
    private val context = RuntimeEnvironment.getApplication().apply { setTheme(R.style.Theme_Jalderel) }

    @Test
    fun atMostTwoActionsAreShownAndMoreAreRefusedBeforeAnythingChanges() {
        val bar = AppTopBar(context)
        val actions = bar.findViewById<LinearLayout>(R.id.actionContainer)
        bar.setActions(listOf(AppActionBar.Item("a", onClick = {}), AppActionBar.Item("b", onClick = {})))
        assertEquals(2, actions.childCount)

        // Three items throw, and the child count below is still 2, so the size check runs before
        // the container is cleared.
        assertThrows(IllegalArgumentException::class.java) {
            bar.setActions(List(3) { AppActionBar.Item("x$it", onClick = {}) })
        }
        assertEquals(2, actions.childCount)
    }
}
