package com.jalderel.ai.adapter.payment

import android.util.Log
import com.jalderel.ai.network.AppError
import com.jalderel.ai.spec.analytics.AppAnalyticsEvent
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingOrder
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.BillingService
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.util.session.ProfileSyncer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow

class AppBffBillingCoordinator(
    private val backend: BillingBackend,
    private val sessionRepo: ProfileSyncer,
    private val sessionService: SessionService,
    private val analytics: AppAnalyticsService,
    private val sleep: suspend (Long) -> Unit = { timeoutMillis ->
        kotlinx.coroutines.delay(timeoutMillis)
    },
) : BillingService {

    @Volatile
    private var isForeground: Boolean = false

    private val mutablePurchaseState: MutableStateFlow<BillingPurchaseState>

    private val benefitSyncsByAccountId: ConcurrentHashMap<String, BenefitSync>

    private val loggedPurchaseOrderIds: ConcurrentHashMap.KeySetView<String, Boolean>

    private var offeringsByProductId: Map<String, BillingOffering>

    private fun logPurchaseSucceeded(record: PendingBillingRecord, order: BillingOrder) {
        // The set add returns false for an order already logged, so PURCHASE is sent at most once
        // per order ID, even if fulfilment runs again.
        if (!loggedPurchaseOrderIds.add(order.orderId)) return

        val offering = offeringsByProductId[record.productId]
        // Used when the product has no cached offering.
        val params = offering?.let { analyticsParameters(it, source = "google_play") }?.toMutableMap()
            ?: mutableMapOf(
                AppAnalyticsParameter.SOURCE to "google_play",
                AppAnalyticsParameter.PRODUCT_ID to record.productId,
                AppAnalyticsParameter.STORE_PRODUCT_ID to record.storeProductId,
                AppAnalyticsParameter.PRODUCT_TYPE to record.productType.lowercase(),
                AppAnalyticsParameter.CONTENT_ID to record.storeProductId,
                AppAnalyticsParameter.CONTENT_TYPE to record.productType.lowercase(),
                AppAnalyticsParameter.QUANTITY to 1L,
            )
        params[AppAnalyticsParameter.ORDER_ID] = order.orderId
        analytics.log(AppAnalyticsEvent.PURCHASE, params)
    }

    private fun logSafely(block: () -> Unit) {
        // Exceptions from diagnostic logging are discarded.
        runCatching(block)
    }

    private suspend fun refreshBenefitsOnce(benefitSync: BenefitSync): Boolean {
        // A top-up counts as synced once the profile refresh succeeds. A subscription needs the
        // backend to report it active, and the refresh result is then ignored.
        return if (benefitSync.productType == BillingProductType.CREDIT_TOPUP) {
            sessionRepo.refreshProfile().isSuccess
        } else {
            val subscription = backend.getCurrentSubscription().getOrNull()
            if (subscription?.active == true) {
                sessionRepo.refreshProfile()
                sessionService.setMembership(true)
                true
            } else {
                false
            }
        }
    }

    // Only subscriptions are retried, and only while the app stays in the foreground on the same account.
    private suspend fun refreshBenefitsWithRetry(benefitSync: BenefitSync): Boolean {
        if (refreshBenefitsOnce(benefitSync)) return true
        if (benefitSync.productType != BillingProductType.SUBSCRIPTION) return false
        if (!isForeground) return false

        // Each delay is followed by one attempt, so the total is one more than the number of
        // delays.
        BENEFIT_SYNC_DELAYS_MS.forEach { delayMillis ->
            sleep(delayMillis)
            // Checked after every sleep, so going to the background or switching accounts mid-wait
            // ends the retries without another refresh.
            if (!isForeground || currentAccountId() != benefitSync.accountId) return false
            if (refreshBenefitsOnce(benefitSync)) return true
        }
        return false
    }

    private suspend fun resolveCurrentAccountId(): String? {
        currentAccountId()?.let { return it }
        // A logged-out session returns null without a profile refresh.
        if (!sessionService.currentSession.value.isLoggedIn) return null

        val result = sessionRepo.refreshProfile()
        result.exceptionOrNull()?.let { throwable ->
            logSafely {
                Log.w("BillingDiag", "account hydrate failed error=${throwable.safeDiagnostic()}")
            }
        }
        // Can still be null if the refresh failed.
        return currentAccountId()
    }

    private suspend fun retryBenefitSync(accountId: String) {
        val benefitSync = benefitSyncsByAccountId[accountId] ?: return
        // Reports the order as fulfilled but inactive before syncing. The entry is removed only on
        // success, so a failed sync can be retried later.
        mutablePurchaseState.value = BillingPurchaseState.Fulfilled(
            orderId = benefitSync.orderId,
            membershipActive = false,
        )
        if (refreshBenefitsWithRetry(benefitSync)) {
            benefitSyncsByAccountId.remove(accountId)
            mutablePurchaseState.value = BillingPurchaseState.Fulfilled(
                orderId = benefitSync.orderId,
                membershipActive = true,
            )
        }
    }

    private fun Throwable.safeDiagnostic(): String =
        when (this) {
            is AppError -> "${this::class.java.simpleName}(code=$code,message=${message.take(200)})"
            else -> "${this::class.java.simpleName}:${message.orEmpty().take(200)}"
        }
}
