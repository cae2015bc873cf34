/*
 * Reduces the subscription screen's state. User intents either change state directly or emit
 * fetch, purchase and restore commands, and result intents from those commands fold back into
 * state and side effects. A load picks the period tab and preselects an offering by its
 * eligibility against the current subscription. Billing purchase states drive isPurchasing, and
 * most terminal states are ignored unless it is set.
 */
package com.jalderel.ai.feature.profile.subscription

import billing.isYearlyPlan
import com.jalderel.ai.mvi.MviStore
import com.jalderel.ai.mvi.ReduceResult
import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.mvi.TerminalResult
import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.SubscriptionOfferEligibility
import com.jalderel.ai.spec.payment.SubscriptionOfferStatus

/**
 * The initial state starts on the yearly tab with nothing loaded. Within this store, only
 * LoadProducts sets isLoading.
 */
internal class SubscriptionStore : MviStore<SubscriptionState>(
    SubscriptionState(
        isLoading = false,
        offerings = emptyList(),
        selectedOffering = null,
        period = AspectRatio.YEARLY,
        purchaseState = BillingPurchaseState.Idle,
        isPurchasing = false,
        isRestoring = false,
        error = null,
        memberPlanBadge = null,
        currentSubscription = null,
    ),
) {

    /**
     * Unlisted user intents leave state unchanged. Switching period clears the selection, so a
     * plan must be picked again.
     */
    override fun reduceUser(state: SubscriptionState, intent: UserIntent): ReduceResult<SubscriptionState> = when (intent) {
        // This clears any earlier error. The Failed reducer reads isLoading to tell a load failure
        // from the others.
        SubUserIntent.LoadProducts -> ReduceResult(state.copy(isLoading = true, error = null), SubCommand.FetchProducts)
        is SubUserIntent.SelectOffering -> ReduceResult(state.copy(selectedOffering = intent.offering))
        is SubUserIntent.SwitchPeriod -> ReduceResult(state.copy(selectedOffering = null, period = intent.period))
        SubUserIntent.Purchase -> {
            val offering = state.selectedOffering
            when {
                // Without a selection, no command is sent; only an error side effect is emitted.
                offering == null -> ReduceResult(
                    state,
                    sideEffects = listOf(SubSideEffect.ShowError("Please select a plan")),
                )
                // While isPurchasing is set, Purchase is ignored, so DoPurchase is not sent twice.
                state.isPurchasing -> ReduceResult(state)
                else -> ReduceResult(state.copy(isPurchasing = true), SubCommand.DoPurchase(offering))
            }
        }
        // Only RestoreResult or Failed clears isRestoring.
        SubUserIntent.Restore -> ReduceResult(state.copy(isRestoring = true), SubCommand.DoRestore)
        else -> ReduceResult(state)
    }

    /**
     * Failed clears offerings and selection only during a load, and it emits ShowError every time.
     * It leaves isPurchasing untouched. RestoreResult always uses ShowSuccess, with wording based
     * on restored.
     */
    override fun reduceResult(
        state: SubscriptionState,
        intent: ResultIntent,
    ): TerminalResult<SubscriptionState> = when (intent) {
        is SubResultIntent.OfferingsLoaded -> {
            // isYearlyPlan splits offerings in two: every offering falls in exactly one of these
            // groups.
            val hasYearly = intent.offerings.any { it.isYearlyPlan() }
            val hasMonthly = intent.offerings.any { !it.isYearlyPlan() }

            // Auto-switch period tab if current tab has no offerings
            val resolvedPeriod = when {
                state.period == AspectRatio.YEARLY && hasYearly -> AspectRatio.YEARLY
                // Because && binds tighter, this reads as (MONTHLY && hasMonthly) || !hasYearly. A
                // yearly tab with only monthly offerings switches to MONTHLY. A monthly tab with
                // only yearly offerings falls through to YEARLY. An empty list ends on MONTHLY.
                state.period == AspectRatio.MONTHLY && hasMonthly || !hasYearly -> AspectRatio.MONTHLY
                else -> AspectRatio.YEARLY
            }

            // Filter offerings by resolved period
            val filtered = intent.offerings.filter { it.isYearlyPlan() == (resolvedPeriod == AspectRatio.YEARLY) }

            // Resolve current subscription product for eligibility checks
            val currentProduct = intent.currentSubscription?.productId?.let { productId ->
                intent.offerings.find { it.product.productId == productId }?.product
            }

            // Keep the current selection if it is still listed and eligible, else pick the first eligible offering
            val autoSelected = when {
                // The old selection survives only if its product id is in the period's list and it
                // evaluates to NEW_PURCHASE or UPGRADE; the old instance is kept. If no offering
                // is eligible, nothing is selected, so Purchase shows the error.
                state.selectedOffering != null &&
                        filtered.any { it.product.productId == state.selectedOffering!!.product.productId } &&
                        SubscriptionOfferEligibility.evaluate(
                            intent.currentSubscription,
                            currentProduct,
                            state.selectedOffering!!.product
                        ) in eligibleStatuses -> state.selectedOffering
                else -> filtered.firstOrNull { offering ->
                    SubscriptionOfferEligibility.evaluate(
                        intent.currentSubscription,
                        currentProduct,
                        offering.product
                    ) in eligibleStatuses
                }
            }

            // The full offering list is stored; the period filter only decides the preselection.
            TerminalResult(
                state = state.copy(
                    offerings = intent.offerings,
                    selectedOffering = autoSelected,
                    period = resolvedPeriod,
                    isLoading = false,
                    error = null,
                    currentSubscription = intent.currentSubscription,
                ),
            )
        }
        is SubResultIntent.PurchaseStateChanged -> reducePurchaseState(state, intent)
        is SubResultIntent.RestoreResult -> TerminalResult(
            state = state.copy(isRestoring = false),
            sideEffects = listOf(
                SubSideEffect.ShowSuccess(if (intent.restored) "Purchases restored" else "No active subscriptions found"),
            ),
        )
        is SubResultIntent.MemberPlanLoaded -> TerminalResult(
            state.copy(memberPlanBadge = intent.badge),
        )
        is SubResultIntent.Failed -> TerminalResult(
            state = state.copy(
                isLoading = false,
                isRestoring = false,
                offerings = if (state.isLoading) emptyList() else state.offerings,
                selectedOffering = if (state.isLoading) null else state.selectedOffering,
                error = intent.error,
            ),
            sideEffects = listOf(SubSideEffect.ShowError(intent.error)),
        )
        else -> TerminalResult(state)
    }

    /**
     * Records the new billing state. Fulfilled, UpgradeScheduled, Failed and RequiresReview that
     * arrive while isPurchasing is false are dropped, and purchaseState stays unchanged.
     */
    private fun reducePurchaseState(
        state: SubscriptionState,
        intent: SubResultIntent.PurchaseStateChanged,
    ): TerminalResult<SubscriptionState> {
        // A state equal to the current one is dropped, so its side effect is not emitted twice.
        if (intent.purchaseState == state.purchaseState) {
            return TerminalResult(state)
        }
        val nextState = state.copy(purchaseState = intent.purchaseState)
        return when (intent.purchaseState) {
            // These states leave isPurchasing as it was. The in-progress states below set it to
            // true.
            BillingPurchaseState.Idle, BillingPurchaseState.LoadingProducts, is BillingPurchaseState.Ready -> TerminalResult(nextState)
            is BillingPurchaseState.CreatingOrder,
            is BillingPurchaseState.LaunchingStore,
            is BillingPurchaseState.StorePending,
            is BillingPurchaseState.Confirming,
            is BillingPurchaseState.AwaitingFulfillment,
            -> TerminalResult(nextState.copy(isPurchasing = true))
            is BillingPurchaseState.Fulfilled -> if (!state.isPurchasing) {
                TerminalResult(state)
            } else if (intent.purchaseState.entitlementsSynced) {
                TerminalResult(
                    state = nextState.copy(isPurchasing = false),
                    sideEffects = listOf(SubSideEffect.SubscriptionComplete),
                )
            } else {
                // If entitlements are not synced, isPurchasing stays set so a later synced
                // Fulfilled can complete. For example, Fulfilled(false) and then Fulfilled(true)
                // yields ShowEntitlementsSyncing and then SubscriptionComplete.
                TerminalResult(
                    state = nextState.copy(isPurchasing = true),
                    sideEffects = listOf(SubSideEffect.ShowEntitlementsSyncing),
                )
            }
            is BillingPurchaseState.UpgradeScheduled -> if (!state.isPurchasing) {
                TerminalResult(state)
            } else {
                TerminalResult(
                    state = nextState.copy(isPurchasing = false),
                    sideEffects = listOf(SubSideEffect.UpgradeScheduled),
                )
            }
            // Cancelled always clears isPurchasing, with no check and no side effect.
            BillingPurchaseState.Cancelled -> TerminalResult(
                nextState.copy(isPurchasing = false),
            )
            is BillingPurchaseState.Failed -> if (!state.isPurchasing) {
                TerminalResult(state)
            } else {
                TerminalResult(
                    state = nextState.copy(isPurchasing = false),
                    sideEffects = listOf(SubSideEffect.ShowError(intent.purchaseState.failure.message)),
                )
            }
            is BillingPurchaseState.RequiresReview -> if (!state.isPurchasing) {
                TerminalResult(state)
            } else {
                // isPurchasing stays true, so Purchase remains blocked while review is pending.
                TerminalResult(
                    state = nextState.copy(isPurchasing = true),
                    sideEffects = listOf(SubSideEffect.ShowRequiresReview),
                )
            }
        }
    }

    companion object {
        /**
         * Only these statuses can be preselected when offerings load.
         */
        private val eligibleStatuses = setOf(
            SubscriptionOfferStatus.NEW_PURCHASE,
            SubscriptionOfferStatus.UPGRADE,
        )
    }
}
