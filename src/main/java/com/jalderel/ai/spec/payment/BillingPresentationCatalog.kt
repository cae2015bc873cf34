/*
 * Maps a product id to its plan tier, or null.
 */
package com.jalderel.ai.spec.payment

interface BillingPresentationCatalog {
    fun tierFor(productId: String): BillingPlanTier?
}
