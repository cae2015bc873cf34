/*
 * Reacts to two flows for the top-up activity and writes back to its initialized and resumable
 * flags and to its adapter. Purchase states take effect only while initialized is set. Each state
 * updates the status text or shows a message, and a cancel or a failure clears initialized and
 * re-enables the product list. A true logged-in value starts loading products only when none are
 * listed and initialized is false.
 */
package com.jalderel.ai.feature.profile.credits

import com.jalderel.ai.R
import com.jalderel.ai.spec.payment.BillingPurchaseState
import kotlinx.coroutines.flow.FlowCollector

// kind 0 collects purchase states; any other kind collects the logged-in flag.
class PurchaseStateCollector(private val activity: CreditTopUpActivity, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // The casts assume that kind matches the flow being collected; a value of the
                // other type throws ClassCastException.
                val state = value as BillingPurchaseState
                val adapter = activity.adapter
                // While initialized is false every purchase state is dropped, so after a cancel or
                // a failure nothing more is shown until the flag is set again.
                if (activity.initialized) when (state) {
                    BillingPurchaseState.Cancelled -> {
                        // A cancel or a failure clears initialized, lets the user leave, and
                        // re-enables the adapter; notifyDataSetChanged redraws every row so each
                        // one picks up the enabled flag.
                        activity.initialized = false
                        activity.resumable = true
                        adapter.enabled = true
                        adapter.notifyDataSetChanged()
                        activity.binding.emptyState.setText(R.string.pricing_subscribe_canceled)
                    }
                    is BillingPurchaseState.CreatingOrder -> activity.binding.emptyState.setText(R.string.billing_creating_order)
                    is BillingPurchaseState.Failed -> {
                        activity.initialized = false
                        activity.resumable = true
                        adapter.enabled = true
                        adapter.notifyDataSetChanged()
                        activity.showError(R.string.pricing_subscribe_failed)
                    }
                    is BillingPurchaseState.Fulfilled -> {
                        // Success leaves initialized set, so later states still reach the screen;
                        // only resumable changes here.
                        activity.resumable = true
                        activity.showError(if (state.entitlementsSynced) R.string.billing_topup_succeeded else R.string.billing_entitlements_syncing)
                    }
                    is BillingPurchaseState.LaunchingStore -> activity.binding.emptyState.setText(R.string.billing_launching_store)
                    is BillingPurchaseState.Confirming -> activity.binding.emptyState.setText(R.string.billing_confirming)
                    is BillingPurchaseState.RequiresReview -> {
                        activity.resumable = true
                        activity.showError(R.string.billing_requires_review)
                    }
                    is BillingPurchaseState.AwaitingFulfillment -> {
                        // canLeave picks both whether leaving is allowed and which text is shown:
                        // true shows the processing text, false the confirming text.
                        activity.resumable = state.canLeave
                        activity.binding.emptyState.setText(if (state.canLeave) R.string.billing_processing else R.string.billing_confirming)
                    }
                    is BillingPurchaseState.StorePending -> {
                        activity.resumable = true
                        activity.binding.emptyState.setText(R.string.billing_pending)
                    }
                    is BillingPurchaseState.UpgradeScheduled -> Unit
                    else -> Unit
                }
            }
            else -> {
                if (value as Boolean) {
                    // Repeated true values do not reload once products are listed or initialized
                    // is set.
                    if (activity.adapter.currentList.isEmpty() && activity.initialized.not()) {
                        activity.showLoadingProducts()
                    }
                }
            }
        }
    }
}
