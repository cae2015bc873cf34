package com.jalderel.ai.adapter.payment

import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingProduct
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.BillingService
import com.jalderel.ai.spec.payment.SubscriptionUpgrade
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope

class AppBffBillingCoordinator(
    private val appBffRepository: AppBffRepository,
    private val playPurchaseProvider: PlayPurchaseProvider,
    private val backgroundScope: CoroutineScope,
) : BillingService {
    private val subscriptionUpgradesByAccountId =
        ConcurrentHashMap<String, ActiveSubscriptionUpgrade>()
    private val subscriptionUpgradeAttemptsByAccountId =
        ConcurrentHashMap<String, SubscriptionUpgradeAttemptState>()
    private val supersededSubscriptionPurchaseTokensByAccountId =
        ConcurrentHashMap<String, MutableSet<String>>()

    /**
     * Holds the requested upgrade together with the product and Play purchase being moved away
     * from. The map above keeps one record per account, so a newer upgrade replaces the older one.
     */
    data class ActiveSubscriptionUpgrade(
        val accountId: String,
        val upgrade: SubscriptionUpgrade,
        val targetOffering: BillingOffering,
        val currentProduct: BillingProduct,
        val currentPurchase: PlayPurchaseSnapshot,
    )

    data class BenefitSync(
        val accountId: String,
        val orderId: String,
        val productType: BillingProductType,
    )

    private class SubscriptionUpgradeAttemptState

    // Delay tables used for polling, benefit syncing and upgrade confirmation retries.
    private companion object {
        /**
         * Each table starts at zero, so the first attempt runs with no wait and only later
         * attempts are spaced out.
         */
        val POLLING_DELAYS_MS = longArrayOf(0L, 15_000L, 30_000L)
        val BENEFIT_SYNC_DELAYS_MS = longArrayOf(0L, 5_000L, 15_000L)
        val UPGRADE_CONFIRM_RETRY_DELAYS_MS = longArrayOf(0L, 2_000L, 5_000L)
    }
}
