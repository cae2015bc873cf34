/*
 * One sellable product; the Google plan, offer and period fields may be null.
 */
package com.jalderel.ai.spec.payment

data class BillingProduct(
    val productId: String,
    val productType: BillingProductType,
    val storeProductId: String,
    val googleBasePlanId: String?,
    val googleOfferId: String?,
    val credits: Long,
    val periodUnit: String?,
    val periodCount: Int?
)
