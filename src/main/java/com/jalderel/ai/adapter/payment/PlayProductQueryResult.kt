/*
 * Product query outcome: snapshots of fetched products and the requested ids the store did not
 * return.
 */
package com.jalderel.ai.adapter.payment

import com.jalderel.ai.spec.payment.StoreProductSnapshot

data class PlayProductQueryResult(
    val products: List<StoreProductSnapshot>,
    val unfetchedProductIds: Set<String>,
)
