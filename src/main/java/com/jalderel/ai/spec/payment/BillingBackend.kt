/*
 * Declares the suspending billing operations a backend implementation supplies, each reporting
 * failure through a Kotlin Result instead of throwing. Orders are created, confirmed with a Google
 * purchase proof and looked up by order id, while subscription upgrades follow a separate
 * create-then-confirm pair keyed by order id.
 */
package com.jalderel.ai.spec.payment

interface BillingBackend {
    suspend fun loadProducts(productType: BillingProductType? = null): Result<List<BillingProduct>>
    /**
     * A successful Result may still hold null.
     */
    suspend fun getCurrentSubscription(): Result<CurrentSubscription?>
    suspend fun createOrder(
        productId: String,
        purchaseType: BillingProductType,
    ): Result<BillingOrder>

    suspend fun confirmGooglePurchase(
        orderId: String,
        productId: String,
        purchaseType: BillingProductType,
        proof: GooglePurchaseProof,
    ): Result<BillingOrder>

    suspend fun getOrder(orderId: String): Result<BillingOrder>
    suspend fun createGoogleSubscriptionUpgrade(
        targetProductId: String,
    ): Result<SubscriptionUpgrade>

    suspend fun confirmGoogleSubscriptionUpgrade(
        orderId: String,
        proof: GooglePurchaseProof,
    ): Result<SubscriptionUpgrade>

    suspend fun restoreGoogleSubscription(proof: GooglePurchaseProof): Result<BillingRestoreResult>
}
