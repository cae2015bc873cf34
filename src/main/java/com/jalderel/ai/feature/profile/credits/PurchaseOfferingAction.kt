/*
 * Buys one offering through the activity's billing service. A success leaves everything unchanged
 * here. On failure it resets the activity's flags and re-enables the buy buttons. It then shows a
 * failure message in the status text.
 */
package com.jalderel.ai.feature.profile.credits

import android.widget.TextView
import com.jalderel.ai.R
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingService

internal class PurchaseOfferingAction(
    private val activity: CreditTopUpActivity,
    private val offering: BillingOffering,
) {
    suspend fun run() {
        val service: BillingService = activity.billingService
        val result = service.purchase(activity, offering)
        if (result.isFailure) {
            activity.initialized = false
            activity.resumable = true
            activity.adapter.enabled = true
            // A full rebind is needed because rows read the enabled flag only when they are bound.
            activity.adapter.notifyDataSetChanged()
            (activity.binding.statusText as TextView).setText(R.string.pricing_subscribe_failed)
        }
    }
}
