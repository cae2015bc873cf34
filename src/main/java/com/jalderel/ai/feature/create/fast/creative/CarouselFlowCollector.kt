/*
 * Keeps the carousel dialog's UI in step with two flows, choosing the behavior by kind. Kind 0
 * treats each emission as a session change and rewrites the credits badge in the header. Any other
 * kind treats it as picker state. It copies options, focus and selection into the fragment's
 * adapter, refreshes as little as it can, binds the status view and, once ready, scrolls to the
 * selection. The binding is force-unwrapped, so emissions must only arrive while the fragment's
 * view exists.
 */
package com.jalderel.ai.feature.create.fast.creative

import android.annotation.SuppressLint
import com.jalderel.ai.R
import com.jalderel.ai.spec.session.Session
import java.text.NumberFormat
import kotlinx.coroutines.flow.FlowCollector
import app.shared.SharedHelpers.Companion.bindCreativeState as bindStatusView

/**
 * Lifecycle-collects [SessionService.currentSession] to keep the credit badge
 * in sync, and [FastCreativePickerViewModel.state] to re-render the carousel.
 */
@SuppressLint("NotifyDataSetChanged", "ClickableViewAccessibility")
class CarouselFlowCollector(
    private val fragment: FastCreativeCarouselDialogFragment,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // The cast throws ClassCastException on a non-Session value. The badge is then
                // built from sessionLazy's current session, not from the emitted value.
                value as Session
                val header = fragment.binding!!.header
                val session = fragment.sessionLazy.value.currentSession.value
                // Credits are only shown for a logged-in session.
                val credits = session.credits.takeIf { session.isLoggedIn }
                val context = header.root.context
                val badge = header.creditsText
                // Credits are truncated and formatted with locale grouping, so 1234.7 becomes 1234
                // and shows as "1,234" in a US locale. A null credit value, for example when
                // logged out, shows the placeholder string.
                badge.text = credits?.let {
                    context.getString(
                        R.string.credits_badge_format,
                        NumberFormat.getIntegerInstance().format(it.toInt().toLong()),
                    )
                } ?: context.getString(R.string.credits_badge_placeholder)
                // Runs fitCreditsBadge on a later pass of the main loop, after the new text has
                // been set.
                badge.post { fitCreditsBadge(header, context) }
            }

            else -> {
                val state = value as FastCreativePickerState
                val adapter = fragment.adapter
                // Read before the overwrite below, so the old selection's row can still be
                // redrawn.
                val previousSelectedId = adapter.selectedOptionId
                // Any change to the options list or to the focused id rebinds every row. A change
                // of selection alone takes the cheaper path below.
                val fullRefresh = adapter.options != state.options || adapter.focusedId != state.focusedId
                adapter.options = state.options
                adapter.focusedId = state.focusedId
                adapter.selectedOptionId = state.selectedOptionId
                if (fullRefresh) {
                    adapter.notifyDataSetChanged()
                } else {
                    // Only the previously and the newly selected items need a redraw.
                    for (id in listOfNotNull(previousSelectedId, state.selectedOptionId).distinct()) {
                        val position = adapter.options.indexOfFirst { it.id == id }
                        if (position >= 0) {
                            adapter.notifyItemChanged(position, FastCreativeAdapter.carouselPayload)
                        }
                    }
                }
                bindStatusView(fragment.binding!!.status, state, fragment::retry)
                if (state.status == CreativeStatus.READY) {
                    val selectedIndex = state.selectedIndex
                    // The list only scrolls when the selected index differs from the one last
                    // recorded, so repeated emissions with the same selection don't scroll again.
                    if (selectedIndex != fragment.selectedPosition) {
                        fragment.selectedPosition = selectedIndex
                        fragment.binding!!.list.layoutManager?.scrollToPosition(selectedIndex)
                    }
                    // Posted so the runnable runs after the adapter notifications and the scroll
                    // above have been queued.
                    fragment.binding!!.list.post(CarouselDialogRunnable(fragment, 0))
                }
            }
        }
    }
}
