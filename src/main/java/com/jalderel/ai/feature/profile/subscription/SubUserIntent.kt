/*
 * Lists the subscription screen's user actions: loading products, selecting an offering, switching
 * period, and purchase or restore requests that carry no data of their own.
 */
package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.payment.BillingOffering

sealed class SubUserIntent : UserIntent {
    data object LoadProducts : SubUserIntent()
    data class SelectOffering(val offering: BillingOffering) : SubUserIntent()
    /** Switch the displayed billing period. */
    data class SwitchPeriod(val period: AspectRatio) : SubUserIntent()
    data object Purchase : SubUserIntent()
    data object Restore : SubUserIntent()
}
