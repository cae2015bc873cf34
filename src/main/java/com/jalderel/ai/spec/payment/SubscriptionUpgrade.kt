/*
 * Pairs a billing order with how the replacement takes effect.
 */
package com.jalderel.ai.spec.payment

data class SubscriptionUpgrade(
    val order: BillingOrder,
    val replacementMode: SubscriptionReplacementMode
)
