/*
 * Lists the three subscription commands: fetch products, purchase a given offering, or restore.
 */
package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.mvi.Command
import com.jalderel.ai.spec.payment.BillingOffering

sealed class SubCommand : Command {
    data object FetchProducts : SubCommand()
    data class DoPurchase(val offering: BillingOffering) : SubCommand()
    data object DoRestore : SubCommand()
}
