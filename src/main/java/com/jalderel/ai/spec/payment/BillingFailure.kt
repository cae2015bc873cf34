/*
 * Describes a billing error by category, with an optional code, a message and a flag for whether
 * retrying is allowed.
 */
package com.jalderel.ai.spec.payment

data class BillingFailure(
    val category: Category,
    val code: String? = null,
    val message: String,
    val retryable: Boolean,
) {
    enum class Category {
        AUTHENTICATION,
        CATALOG,
        STORE,
        NETWORK,
        PROOF,
        MISMATCH,
        VERIFICATION,
        ELIGIBILITY,
        UNKNOWN,
    }
}
