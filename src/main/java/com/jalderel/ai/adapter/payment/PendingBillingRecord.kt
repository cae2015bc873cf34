/*
 * Serializable snapshot of one in-progress purchase for an account, holding order, product and
 * offer identifiers, its creation time in epoch milliseconds and its current stage.
 */
package com.jalderel.ai.adapter.payment

import kotlinx.serialization.Serializable

@Serializable
data class PendingBillingRecord(
    val accountId: String,
    val orderId: String,
    val productId: String,
    val storeProductId: String,
    val productType: String,
    val basePlanId: String?,
    val offerId: String?,
    val googleObfuscatedExternalProfileId: String,
    val createdAtEpochMs: Long,
    val stage: Stage,
) {
    /**
     * Encoded by constant name, so renaming a constant stops previously encoded records from
     * decoding.
     */
    @Serializable
    enum class Stage {
        ORDER_CREATED,
        STORE_LAUNCHED,
        STORE_PENDING,
        CONFIRMING,
        AWAITING_FULFILLMENT,
        REQUIRES_REVIEW,
        REQUIRES_SUPPORT,
    }
}
