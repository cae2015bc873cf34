/*
 * Routes two flows' values into the pricing activity: login values (kind 0) may start a product
 * load, while other kinds turn billing purchase states into subscribe-button text, enabled state
 * and the isRetrying and isFirstLoad flags. The kind must match the flow collected, since each
 * branch casts value to Boolean or BillingPurchaseState. Terminal states call resetPurchaseState
 * and show a keyed toast, and some success paths finish the activity.
 */
package com.jalderel.ai.feature.profile.pricing

import com.jalderel.ai.R
import com.jalderel.ai.spec.payment.BillingPurchaseState
import kotlinx.coroutines.flow.FlowCollector

// kind 0 handles login state values, any other kind handles purchase state values.
class PurchaseStateCollector(val activity: PricingDetailActivity, val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            // A true login value triggers loading only while no offerings are stored and no retry
            // is in progress; false values are ignored.
            0 -> if (value as Boolean) {
                if (activity.offeringsByTier.isEmpty() && !activity.isRetrying) {
                    activity.showLoadingAndLoadProducts()
                }
            }

            else -> run {
                val state = value as BillingPurchaseState
                // States are ignored unless a purchase is pending; this return leaves only emit,
                // so collection continues.
                if (!activity.isPurchasePending) return
                when (state) {
                    is BillingPurchaseState.CreatingOrder,
                    is BillingPurchaseState.LaunchingStore,
                    is BillingPurchaseState.Confirming -> {
                        // In-progress states lock the button as confirming and set isRetrying,
                        // which also blocks the login-triggered reload above.
                        activity.isRetrying = true
                        activity.isFirstLoad = false
                        activity.pricingFragment?.binding?.let { binding ->
                            binding.subscribeButton.setText(R.string.billing_confirming)
                            binding.subscribeButton.isEnabled = false
                        }
                    }
                    is BillingPurchaseState.AwaitingFulfillment -> {
                        // canLeave drives both flags and the button: true shows processing with
                        // the button enabled, false shows confirming with it disabled.
                        activity.isRetrying = !state.canLeave
                        activity.isFirstLoad = state.canLeave
                        activity.pricingFragment?.binding?.let { binding ->
                            binding.subscribeButton.setText(
                                if (state.canLeave) R.string.billing_processing else R.string.billing_confirming,
                            )
                            binding.subscribeButton.isEnabled = state.canLeave
                        }
                    }
                    is BillingPurchaseState.StorePending -> {
                        // A store-pending purchase re-enables the button and clears isRetrying.
                        activity.isFirstLoad = true
                        activity.isRetrying = false
                        activity.pricingFragment?.binding?.let { binding ->
                            binding.subscribeButton.setText(R.string.billing_pending)
                            binding.subscribeButton.isEnabled = true
                        }
                    }
                    is BillingPurchaseState.RequiresReview -> {
                        // Toast keys carry the order id or outcome details passed to
                        // showToastOnce.
                        activity.resetPurchaseState()
                        activity.showToastOnce(R.string.billing_requires_review, "review:${state.orderId}")
                    }
                    is BillingPurchaseState.Fulfilled -> {
                        activity.resetPurchaseState()
                        activity.showToastOnce(
                            if (state.entitlementsSynced) R.string.pricing_subscribe_succeeded else R.string.billing_entitlements_syncing,
                            "fulfilled:${state.orderId}:${state.entitlementsSynced}",
                        )
                        // The screen closes only once entitlements are synced; otherwise it stays
                        // open with a syncing message.
                        if (state.entitlementsSynced) activity.finish()
                    }
                    is BillingPurchaseState.UpgradeScheduled -> {
                        activity.resetPurchaseState()
                        activity.showToastOnce(R.string.billing_upgrade_scheduled, "upgrade:${state.orderId}")
                        // A scheduled upgrade always closes the screen after its toast.
                        activity.finish()
                    }
                    BillingPurchaseState.Cancelled -> {
                        activity.resetPurchaseState()
                        activity.showToastOnce(R.string.pricing_subscribe_canceled, "cancelled")
                    }
                    is BillingPurchaseState.Failed -> {
                        activity.resetPurchaseState()
                        activity.showToastOnce(
                            R.string.pricing_subscribe_failed,
                            "failed:${state.failure.code}:${state.failure.message}",
                        )
                    }
                    else -> Unit
                }
            }
        }
    }
}
