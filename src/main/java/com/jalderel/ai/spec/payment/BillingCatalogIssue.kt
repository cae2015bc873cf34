/*
 * Records which catalog product failed to match and why; each reason corresponds to one check in
 * BillingCatalogMatcher.match.
 */
package com.jalderel.ai.spec.payment

data class BillingCatalogIssue(
    val productId: String,
    val reason: Reason,
) {
    enum class Reason {
        STORE_PRODUCT_MISSING,
        PRODUCT_TYPE_MISMATCH,
        BASE_PLAN_MISSING,
        OFFER_MISSING,
        ONE_TIME_PRICE_MISSING,
    }
}
