package com.jalderel.ai.spec.payment

/**
 * Every operation suspends and hands back a Result, so callers must check it for failure instead
 * of using the value directly.
 */
interface BillingBackend {
    suspend fun loadProducts(productType: BillingProductType? = null): Result<BillingProductsEnvelope>
    suspend fun getCurrentSubscription(): Result<BillingSubscriptionEnvelope>
    suspend fun createOrder(
        productId: String,
        purchaseType: BillingProductType,
    ): Result<BillingCreateOrderEnvelope>

    suspend fun confirmGooglePurchase(
        orderId: String,
        productId: String,
        purchaseType: BillingProductType,
        proof: GooglePurchaseProof,
    ): Result<BillingOrderEnvelope>

    suspend fun getOrder(orderId: String): Result<BillingOrderEnvelope>
    /**
     * Creates an order for the target product; its orderId is what
     * confirmGoogleSubscriptionUpgrade takes together with the purchase proof.
     */
    suspend fun createGoogleSubscriptionUpgrade(
        targetProductId: String,
    ): Result<BillingCreateOrderEnvelope>

    suspend fun confirmGoogleSubscriptionUpgrade(
        orderId: String,
        proof: GooglePurchaseProof,
    ): Result<BillingSubscriptionEnvelope>

    suspend fun restoreGoogleSubscription(proof: GooglePurchaseProof): Result<BillingSubscriptionEnvelope>
}
