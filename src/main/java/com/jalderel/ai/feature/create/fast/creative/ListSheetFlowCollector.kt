/*
 * This is the list sheet's version of the carousel collector. Kind 0 refreshes the credits badge
 * from the current session. Other kinds push the picker state into listAdapter and bind the status
 * view. Unlike the carousel, it does no scrolling and posts no follow-up work after an update.
 * Every emission dereferences the binding with !!, so collection must stop before the view is
 * destroyed.
 */
package com.jalderel.ai.feature.create.fast.creative

import android.annotation.SuppressLint
import com.jalderel.ai.R
import com.jalderel.ai.spec.session.Session
import java.text.NumberFormat
import kotlinx.coroutines.flow.FlowCollector
import app.shared.SharedHelpers.Companion.bindCreativeState as bindStatusView

@SuppressLint("NotifyDataSetChanged")
class ListSheetFlowCollector(private val fragment: FastCreativeListSheetDialogFragment, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                value as Session
                val header = fragment.binding!!.header
                // The emitted value is only type-checked. The text comes from sessionLazy's
                // current session.
                val session = fragment.sessionLazy.value.currentSession.value
                // Credits are only shown for a logged-in session.
                val credits = session.credits.takeIf { session.isLoggedIn }
                val context = header.root.context
                val badge = header.creditsText
                badge.text = credits?.let {
                    context.getString(
                        R.string.credits_badge_format,
                        NumberFormat.getIntegerInstance().format(it.toInt().toLong()),
                    )
                } ?: context.getString(R.string.credits_badge_placeholder)
                badge.post { fitCreditsBadge(header, context) }
            }
            else -> {
                val state = value as FastCreativePickerState
                val adapter = fragment.listAdapter
                val previousSelectedId = adapter.selectedOptionId
                // The comparison must happen before the assignments below overwrite the adapter's
                // fields.
                val fullRefresh = adapter.options != state.options || adapter.focusedId != state.focusedId
                adapter.options = state.options
                adapter.focusedId = state.focusedId
                adapter.selectedOptionId = state.selectedOptionId
                if (fullRefresh) {
                    adapter.notifyDataSetChanged()
                } else {
                    // Only the previously and the newly selected items need a redraw.
                    for (id in listOfNotNull(previousSelectedId, state.selectedOptionId).distinct()) {
                        // An id missing from the new options gives index -1 and gets no
                        // notification. Matching rows redraw with listPayload instead of a full
                        // rebind.
                        val position = adapter.options.indexOfFirst { it.id == id }
                        if (position >= 0) {
                            adapter.notifyItemChanged(position, FastCreativeAdapter.listPayload)
                        }
                    }
                }
                bindStatusView(fragment.binding!!.status, state, fragment::retry)
            }
        }
    }
}
