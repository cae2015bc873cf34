/*
 * Runs RealPlayBillingGateway under Robolectric with no billing service bound. It checks that a
 * subscription query never yields a PURCHASED entry, whether the call fails or returns a list.
 */
package com.jalderel.ai.adapter.payment

import org.robolectric.RuntimeEnvironment
import com.jalderel.ai.spec.payment.BillingProductType
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RealPlayBillingGatewayTest {
    @Test
    fun withNoStoreOwnedPurchasesAreNeverReported() = runBlocking {
        val gateway = RealPlayBillingGateway(RuntimeEnvironment.getApplication())
        // No Play store is installed here, so the query must fail rather than report a purchase.
        val result = withTimeout(10_000) { gateway.queryPurchases(BillingProductType.SUBSCRIPTION) }
        assertTrue(result.isFailure || result.getOrThrow().none { it.state == PlayPurchaseState.PURCHASED })
        gateway.release()
    }
}
