/*
 * Joins a catalog product with its matched store product and, for subscriptions, the chosen offer;
 * top-ups carry null.
 */
package com.jalderel.ai.spec.payment

data class BillingOffering(
    val product: BillingProduct,
    val storeProduct: StoreProductSnapshot,
    val selectedOffer: StoreOfferSnapshot?,
)
