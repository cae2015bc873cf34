/*
 * One purchase order record holding separate order and payment states, the product bought,
 * provider, type and credit count.
 */
package com.jalderel.ai.spec.payment

data class BillingOrder(
    val orderId: String,
    val orderStatus: BillingOrderStatus,
    val paymentStatus: BillingPaymentStatus,
    val productId: String,
    val storeProductId: String,
    val provider: BillingProvider,
    val purchaseType: BillingProductType,
    val credits: Long,
    val googleObfuscatedExternalProfileId: String?
)
