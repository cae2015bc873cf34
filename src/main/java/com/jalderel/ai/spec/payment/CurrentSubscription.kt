/*
 * Subscription snapshot: provider, optional product ids, status string, active flag, and optional
 * start and expiry times.
 */
package com.jalderel.ai.spec.payment

data class CurrentSubscription(
    val provider: SubscriptionProvider,
    val productId: String?,
    val storeProductId: String?,
    val status: String,
    val active: Boolean,
    val startTimeMs: Long?,
    val expiresTimeMs: Long?
)
