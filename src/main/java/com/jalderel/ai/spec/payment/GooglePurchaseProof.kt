/*
 * Requires a purchase token and product id; base plan and offer ids default to null.
 */
package com.jalderel.ai.spec.payment

data class GooglePurchaseProof(
    val purchaseToken: String,
    val storeProductId: String,
    val basePlanId: String? = null,
    val offerId: String? = null,
)
