/*
 * Declares the billing API: suspending calls return `Result`, and purchase progress is published
 * through a `StateFlow` of purchase states.
 */
package com.jalderel.ai.spec.payment

import kotlinx.coroutines.flow.StateFlow

interface BillingService {
    val purchaseState: StateFlow<BillingPurchaseState>

    suspend fun loadOfferings(productType: BillingProductType? = null): Result<List<BillingOffering>>

    suspend fun getCurrentSubscription(): Result<CurrentSubscription?>

    suspend fun purchase(
        host: BillingHost,
        offering: BillingOffering,
    ): Result<BillingOrder>

    suspend fun reconcilePending(): Result<BillingOrder?>

    suspend fun restoreSubscription(): Result<BillingRestoreResult>

    fun onForeground()

    /**
     * Default empty bodies make `onBackground` and `onNetworkAvailable` optional for implementers,
     * unlike `onForeground` and `release`.
     */
    fun onBackground() {}

    fun onNetworkAvailable() {}

    fun release()
}
