/*
 * Casts the incoming command to DoPurchase, awaits the billing purchase, then snapshots
 * purchaseState into a result intent.
 */
package com.jalderel.ai.feature.profile.subscription

import com.jalderel.ai.mvi.Command

/**
 * 執行購買流程，結束後以 BillingService 目前的購買狀態回報；購買呼叫本身的回傳值不在此處理。
 */
internal class PurchaseCommandLambda(
    private val activity: SubscriptionActivity,
) : suspend (Command) -> SubResultIntent {
    override suspend fun invoke(command: Command): SubResultIntent {
        // Any other command type makes this cast throw ClassCastException.
        val offering = (command as SubCommand.DoPurchase).offering
        activity.billingService.purchase(activity, offering)
        return SubResultIntent.PurchaseStateChanged(
            activity.billingService.purchaseState.value,
        )
    }
}
