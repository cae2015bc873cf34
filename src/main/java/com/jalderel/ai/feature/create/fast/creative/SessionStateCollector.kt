/*
 * Applies flow emissions to a four-card sheet. Kind 0 ignores the emitted value and refreshes the
 * credits badge from the current session. Other kinds cast each value to FastCreativeUiState, copy
 * it into the adapter and rebind the status view. The adapter update compares options and style
 * first, so when only the selection changes, just the affected rows are rebound with the selection
 * payload. Both paths dereference the fragment binding with !!, so an emission while the binding
 * is null throws.
 */
package com.jalderel.ai.feature.create.fast.creative

import com.jalderel.ai.R
import java.text.NumberFormat
import kotlinx.coroutines.flow.FlowCollector
import app.shared.SharedHelpers.Companion.bindCreativeState as bindStatus

class SessionStateCollector(
    val fragment: FastCreativeFourCardSheetDialogFragment,
    val kind: Int,
) : FlowCollector<Any> {
  // Kind 0 collects the session, any other kind collects the sheet state
  override suspend fun emit(value: Any) {
      when (kind) {
          0 -> {
              val binding = this@SessionStateCollector.fragment.binding!!
              val header = binding.header
              val session = this@SessionStateCollector.fragment.sessionLazy.value.currentSession.value
              // Logged-out sessions get null credits, which selects the placeholder text below.
              val credits = if (session.isLoggedIn) session.credits else null
              val context = header.root.context
              val badge = header.creditsBadge
              badge.text = credits?.let {
                  // The count is grouped for the default locale, e.g. 12500 shows as 12,500 in
                  // English.
                  context.getString(R.string.credits_badge_format, NumberFormat.getIntegerInstance().format(it.toInt()))
              } ?: context.getString(R.string.credits_badge_placeholder)
              // Posting defers the fit until after the pending text change has been applied to the
              // view.
              badge.post { fitCreditsBadge(header, context) }
          }
          else -> {
              val state = value as FastCreativeUiState
              val adapter = fragment.adapter
              // Read before the adapter is overwritten so the old selected row can be rebound
              // below.
              val previousSelectedId = adapter.selectedId
              // Uses equals on the option list, so a rebuilt list of equal data class items counts
              // as unchanged.
              val contentChanged = !(adapter.options == state.options && adapter.styleId == state.styleId)
              adapter.options = state.options
              adapter.styleId = state.styleId
              adapter.selectedId = state.selectedOptionId
              if (contentChanged) {
                  adapter.notifyDataSetChanged()
              } else {
                  // Only the previously and the newly selected rows need rebinding
                  for (id in listOfNotNull(previousSelectedId, state.selectedOptionId).distinct()) {
                      val index = adapter.options.indexOfFirst { it.id == id }
                      // An id absent from the current options gives -1 and is skipped, e.g. a
                      // previous selection that is no longer listed.
                      if (index >= 0) {
                          adapter.notifyItemChanged(index, FastCreativeAdapter.SELECTION_PAYLOAD)
                      }
                  }
              }
              val binding = fragment.binding!!
              // The retry reference is passed for the status view to call.
              bindStatus(binding.status, state, fragment::retry)
          }
      }
  }
}
