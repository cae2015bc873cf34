/*
 * Pairs backend catalog products with store product snapshots by store product id and sorts each
 * product into either a usable offering or an issue explaining the mismatch. Checks run in order
 * (store product present, same product type, then the type-specific requirements), and the first
 * failing check decides the reported reason.
 */
package com.jalderel.ai.spec.payment

object BillingCatalogMatcher {
    fun match(
        products: List<BillingProduct>,
        storeProducts: List<StoreProductSnapshot>,
    ): BillingCatalogResult {
        // If two snapshots share a storeProductId, associateBy keeps the later one.
        val storeProductsById = storeProducts.associateBy { it.storeProductId }
        val offerings = mutableListOf<BillingOffering>()
        val issues = mutableListOf<BillingCatalogIssue>()

        // Each product adds at most one entry, so every failed check returns early with
        // return@forEach.
        products.forEach { product ->
            val storeProduct = storeProductsById[product.storeProductId]
            if (storeProduct == null) {
                issues += BillingCatalogIssue(product.productId, BillingCatalogIssue.Reason.STORE_PRODUCT_MISSING)
                return@forEach
            }
            if (storeProduct.productType != product.productType) {
                issues += BillingCatalogIssue(product.productId, BillingCatalogIssue.Reason.PRODUCT_TYPE_MISMATCH)
                return@forEach
            }
            when (product.productType) {
                BillingProductType.SUBSCRIPTION -> {
                    // A blank base plan id is treated the same as a missing one.
                    val basePlanId = product.googleBasePlanId?.takeIf(String::isNotBlank)
                    if (basePlanId == null) {
                        issues += BillingCatalogIssue(product.productId, BillingCatalogIssue.Reason.BASE_PLAN_MISSING)
                        return@forEach
                    }
                    // Both ids must match, and the first matching offer in the snapshot's list
                    // wins.
                    val selectedOffer = storeProduct.subscriptionOffers.firstOrNull {
                        it.basePlanId == basePlanId && it.offerId == product.googleOfferId
                    }
                    if (selectedOffer == null) {
                        issues += BillingCatalogIssue(product.productId, BillingCatalogIssue.Reason.OFFER_MISSING)
                    } else {
                        offerings += BillingOffering(product, storeProduct, selectedOffer)
                    }
                }
                BillingProductType.CREDIT_TOPUP -> {
                    // Both a displayable price and a micros amount are required; a micros value of
                    // 0 passes because only null is rejected.
                    if (storeProduct.formattedPrice.isNullOrBlank() || storeProduct.priceAmountMicros == null) {
                        issues += BillingCatalogIssue(
                            product.productId,
                            BillingCatalogIssue.Reason.ONE_TIME_PRICE_MISSING,
                        )
                    } else {
                        offerings += BillingOffering(product, storeProduct, selectedOffer = null)
                    }
                }
            }
        }
        // Offerings and issues keep the order of the input products.
        return BillingCatalogResult(offerings, issues)
    }
}
