/*
 * Checks the plain mapping helpers that turn Play billing response codes and purchase fields into
 * PlayPurchaseEvent and PlayPurchaseSnapshot values, with no BillingClient involved.
 */
package com.jalderel.ai.adapter.payment

import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertEquals
import org.junit.Test

class PlayBillingMappingTest {
    private val purchase = mapPlayPurchaseSnapshot(
        productIds = listOf("pro_monthly"),
        purchaseToken = "token",
        purchaseTime = 1L,
        purchaseState = Purchase.PurchaseState.PURCHASED,
        obfuscatedExternalProfileId = "profile",
    )

    @Test
    fun onlyOkCarriesPurchasesAndCancelIsNotAFailure() {
        assertEquals(PlayPurchaseEvent.Updated(listOf(purchase)), mapPlayPurchaseEvent(BillingResponseCode.OK, "", listOf(purchase)))
        // USER_CANCELED maps to Cancelled rather than Failed and discards the purchase list passed
        // in.
        assertEquals(PlayPurchaseEvent.Cancelled, mapPlayPurchaseEvent(BillingResponseCode.USER_CANCELED, "", listOf(purchase)))
        // Any other code fails and drops the purchases that came with it.
        assertEquals(
            PlayPurchaseEvent.Failed(BillingResponseCode.ITEM_ALREADY_OWNED, "owned"),
            mapPlayPurchaseEvent(BillingResponseCode.ITEM_ALREADY_OWNED, "owned", listOf(purchase)),
        )
    }

    @Test
    fun purchaseStatesMapToPurchasedPendingOrUnspecified() {
        assertEquals(PlayPurchaseState.PURCHASED, purchase.state)
        val pending = mapPlayPurchaseSnapshot(listOf("p"), "t", 0L, Purchase.PurchaseState.PENDING, null)
        assertEquals(PlayPurchaseState.PENDING, pending.state)
        val unknown = mapPlayPurchaseSnapshot(listOf("p"), "t", 0L, Purchase.PurchaseState.UNSPECIFIED_STATE, null)
        assertEquals(PlayPurchaseState.UNSPECIFIED, unknown.state)
    }
}
