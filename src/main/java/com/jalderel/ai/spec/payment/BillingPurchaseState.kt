/*
 * Models a purchase as one closed set of states: objects for the states that carry no data, and
 * data classes for the states that carry the offerings, product id, order id, flags or failure
 * each one needs.
 */
package com.jalderel.ai.spec.payment

/**
 * Being sealed, a `when` over these states can be exhaustive, so adding a state makes every such
 * `when` handle it.
 */
sealed interface BillingPurchaseState {
    data object Idle : BillingPurchaseState

    data object LoadingProducts : BillingPurchaseState

    data class Ready(
        val offerings: List<BillingOffering>,
    ) : BillingPurchaseState

    /**
     * Holds a product id, unlike the order-id states below.
     */
    data class CreatingOrder(
        val productId: String,
    ) : BillingPurchaseState

    data class LaunchingStore(
        val orderId: String,
    ) : BillingPurchaseState

    data class StorePending(
        val orderId: String,
    ) : BillingPurchaseState

    data class Confirming(
        val orderId: String,
    ) : BillingPurchaseState

    data class AwaitingFulfillment(
        val orderId: String,
        val canLeave: Boolean,
    ) : BillingPurchaseState

    data class Fulfilled(
        val orderId: String,
        val entitlementsSynced: Boolean,
    ) : BillingPurchaseState

    data class UpgradeScheduled(
        val orderId: String,
    ) : BillingPurchaseState

    data class RequiresReview(
        val orderId: String,
    ) : BillingPurchaseState

    data object Cancelled : BillingPurchaseState

    data class Failed(
        val failure: BillingFailure,
    ) : BillingPurchaseState
}
