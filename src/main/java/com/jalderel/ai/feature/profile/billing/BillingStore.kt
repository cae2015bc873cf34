/*
 * Maps billing user intents to new state, commands and side effects, and folds command results
 * back into state. ManageBilling sets isPortalLoading and issues LoadPortal, and the flag stays
 * set until reduceResult gets PortalLinkLoaded or PortalUnavailable. ViewPlans touches no state
 * and only emits navigation.
 */
package com.jalderel.ai.feature.profile.billing

import com.jalderel.ai.feature.profile.pricing.PricingTier
import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent

/**
 * Pure reducer for the billing screen.
 * `planName` comes from [BillingUserIntent.Init] (initially "Pro"); no ResultIntent
 * changes `planName`. ManageBilling is ignored while `isPortalLoading` is set, so
 * repeated taps load the portal link only once.
 */
class BillingStore : MviStore<BillingState>(
    BillingState(planName = "Pro"),
) {
    /**
     * Unlisted user intents fall to else, which returns the state unchanged and emits nothing.
     * ViewPlans uses PRO whenever findPlan returns null.
     */
    override fun reduceUser(state: BillingState, intent: UserIntent): ReduceResult<BillingState> =
        when (intent) {
            is BillingUserIntent.Init ->
                ReduceResult(state.copy(planName = intent.planName), command = BillingCommand.LoadDetail)
            is BillingUserIntent.ManageBilling -> if (state.isPortalLoading) {
                // While a load is pending, the state comes back as is with no command. A second
                // tap is dropped, not queued.
                ReduceResult(state)
            } else {
                ReduceResult(state.copy(isPortalLoading = true), command = BillingCommand.LoadPortal)
            }
            is BillingUserIntent.ViewPlans ->
                ReduceResult(state, sideEffects = listOf(BillingSideEffect.NavigateToPricing(state.findPlan()
                    ?: PricingTier.PRO)))
            else -> ReduceResult(state)
        }

    /**
     * Both portal outcomes clear isPortalLoading, so a later tap can start a fresh load.
     * DetailLoaded overwrites price and endTimestampMs even when both are null.
     */
    override fun reduceResult(state: BillingState, intent: ResultIntent): TerminalResult<BillingState> =
        when (intent) {
            is BillingResultIntent.DetailLoaded ->
                TerminalResult(state.copy(price = intent.price, endTimestampMs = intent.endTimestampMs))
            is BillingResultIntent.PortalLinkLoaded ->
                TerminalResult(
                    state.copy(isPortalLoading = false),
                    sideEffects = listOf(BillingSideEffect.OpenUrl(intent.url)),
                )
            is BillingResultIntent.PortalUnavailable ->
                TerminalResult(
                    state.copy(isPortalLoading = false),
                    sideEffects = listOf(BillingSideEffect.ShowManageHint),
                )
            else -> TerminalResult(state)
        }
}
