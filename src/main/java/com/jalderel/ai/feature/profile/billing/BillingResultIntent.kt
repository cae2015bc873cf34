/*
 * Results that loaders feed back to the billing store. Either detail field may be null, and the
 * screen hides the matching view when it is.
 */
package com.jalderel.ai.feature.profile.billing

import com.jalderel.ai.mvi.ResultIntent

sealed class BillingResultIntent : ResultIntent {
    data class DetailLoaded(val price: String?, val endTimestampMs: Long?) : BillingResultIntent()
    data class PortalLinkLoaded(val url: String) : BillingResultIntent()
    data object PortalUnavailable : BillingResultIntent()
}
