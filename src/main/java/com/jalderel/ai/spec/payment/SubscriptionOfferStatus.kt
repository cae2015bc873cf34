/*
 * Outcomes of checking whether a subscription product can be offered.
 */
package com.jalderel.ai.spec.payment

enum class SubscriptionOfferStatus {
    NEW_PURCHASE,
    CURRENT,
    UPGRADE,
    UNAVAILABLE
}
