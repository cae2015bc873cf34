/*
 * These are the three user actions the billing store handles. Only Init carries data, the plan
 * name.
 */
package com.jalderel.ai.feature.profile.billing

import com.jalderel.ai.mvi.UserIntent

/** Billing user intents. */
sealed class BillingUserIntent : UserIntent {
    data class Init(val planName: String) : BillingUserIntent()
    data object ManageBilling : BillingUserIntent()
    data object ViewPlans : BillingUserIntent()
}
