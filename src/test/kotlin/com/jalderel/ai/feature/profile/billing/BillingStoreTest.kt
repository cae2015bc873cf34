/*
 * Checks BillingStore's reducers. Portal loading is guarded by an isPortalLoading flag, so a
 * repeated tap sends nothing. An unavailable portal clears the flag and shows the manage hint.
 * ViewPlans maps the state's plan name to a PricingTier.
 */
package com.jalderel.ai.feature.profile.billing

import com.jalderel.ai.feature.profile.pricing.PricingTier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingStoreTest {

    private val store = BillingStore()

    @Test
    fun manageBillingLoadsThePortalOnlyOnce() {
        // The first tap from a fresh state asks for the portal and sets the loading flag in the
        // returned state.
        val first = store.reduceUser(BillingState("Pro"), BillingUserIntent.ManageBilling)
        assertEquals(BillingCommand.LoadPortal, first.command)
        // Reusing first.state, which still has the flag set, is what makes the second tap produce
        // no command.
        assertNull(store.reduceUser(first.state, BillingUserIntent.ManageBilling).command)

        // After the flag is cleared, a later ManageBilling would request the portal again.
        val unavailable = store.reduceResult(first.state, BillingResultIntent.PortalUnavailable)
        assertEquals(false, unavailable.state.isPortalLoading)
        assertEquals(listOf(BillingSideEffect.ShowManageHint), unavailable.sideEffects)
    }

    @Test
    fun viewPlansOpensThePlanOfThePlanNameOrPro() {
        // Spaces and case are ignored: " ultimate " maps to ULTIMATE.
        assertEquals(
            listOf(BillingSideEffect.NavigateToPricing(PricingTier.ULTIMATE)),
            store.reduceUser(BillingState(" ultimate "), BillingUserIntent.ViewPlans).sideEffects,
        )
        // A name that matches no tier falls back to PRO.
        assertEquals(
            listOf(BillingSideEffect.NavigateToPricing(PricingTier.PRO)),
            store.reduceUser(BillingState("Gold"), BillingUserIntent.ViewPlans).sideEffects,
        )
    }
}
