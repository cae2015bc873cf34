/*
 * Forwards values from one of three flows into the generation activity's views, with `kind`
 * choosing how each value is cast and which view it updates.
 */
package com.jalderel.ai.feature.create.mv.generation

import android.view.View
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import com.jalderel.ai.ui.widgets.chat.ChatErrorOverlay
import kotlinx.coroutines.flow.FlowCollector

// ── Flow Collection ────────────────────────────────────

internal class MvGenerationStateCollector(
    private val activity: MvAgentGenerationActivity,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Kind 0 expects an ActiveTab, 1 a nullable String, and any other kind a Boolean; a value
        // of another type throws at the cast.
        when (kind) {
            0 -> {
                val tab = value as ActiveTab
                // Pager pages follow the ActiveTab order.
                val tabIndex = tab.ordinal
                // The pager only moves, without animation, when the page differs, but the toggle
                // below is updated on every emission.
                if ((activity.binding.viewPager as ViewPager2).currentItem != tabIndex) {
                    (activity.binding.viewPager as ViewPager2).setCurrentItem(tabIndex, false)
                }
                activity.updateToggle(tabIndex)
            }
            1 -> {
                // A null message hides the overlay; any non-null message, even an empty one, shows
                // it.
                val message = value as String?
                (activity.binding.errorOverlay as ChatErrorOverlay).setMessage(message)
                (activity.binding.errorOverlay as ChatErrorOverlay).visibility =
                    if (message != null) View.VISIBLE else View.GONE
            }
            else -> {
                // True shows the overlay frame and false hides it.
                val cancelling = value as Boolean
                (activity.binding.overlayFrame as FrameLayout).visibility =
                    if (cancelling) View.VISIBLE else View.GONE
            }
        }
    }
}
