/*
 * Checks SharedPreferencesPendingBillingStore against the application's preferences. Records are
 * grouped by accountId, saving an existing orderId replaces it, and remove deletes a single
 * record. The data must also still be visible to a new store instance.
 */
package com.jalderel.ai.adapter.payment

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesPendingBillingStoreTest {
    /**
     * Only account, order and stage vary while every other field is fixed, so records are told
     * apart by orderId and stage alone.
     */
    private fun record(account: String, order: String, stage: PendingBillingRecord.Stage) = PendingBillingRecord(
        accountId = account,
        orderId = order,
        productId = "pro",
        storeProductId = "pro_monthly",
        productType = "SUBSCRIPTION",
        basePlanId = null,
        offerId = null,
        googleObfuscatedExternalProfileId = "profile",
        createdAtEpochMs = 1L,
        stage = stage,
    )

    @Test
    fun recordsAreKeptPerAccountAndASavedOrderReplacesItsOldStage() {
        val store = SharedPreferencesPendingBillingStore(RuntimeEnvironment.getApplication())
        store.save(record("a", "o1", PendingBillingRecord.Stage.ORDER_CREATED))
        store.save(record("a", "o2", PendingBillingRecord.Stage.STORE_LAUNCHED))
        store.save(record("b", "o3", PendingBillingRecord.Stage.ORDER_CREATED))
        // Same account and order as the first save but with a new stage, so it replaces o1 instead
        // of adding a third record for account a.
        store.save(record("a", "o1", PendingBillingRecord.Stage.CONFIRMING))

        // The re-saved order moves to the end with its new stage; account b is not mixed in.
        assertEquals(listOf("o2", "o1"), store.records("a").map { it.orderId })
        assertEquals(PendingBillingRecord.Stage.CONFIRMING, store.records("a").last().stage)
        assertEquals(listOf("o3"), store.records("b").map { it.orderId })

        // Removing both of account a's orders empties that account, while account b's record
        // stays.
        store.remove("a", "o2")
        store.remove("a", "o1")
        assertTrue(store.records("a").isEmpty())
        // A fresh store over the same preferences still sees account b's record.
        assertEquals(listOf("o3"), SharedPreferencesPendingBillingStore(RuntimeEnvironment.getApplication()).records("b").map { it.orderId })
    }
}
