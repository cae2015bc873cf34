package com.jalderel.ai.adapter.payment

import androidx.compose.runtime.internal.StabilityInferred
import com.jalderel.ai.spec.analytics.AppAnalyticsParameter
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import com.jalderel.ai.spec.analytics.NoopAppAnalyticsService
import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingPresentationCatalog
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.BillingService
import com.jalderel.ai.spec.session.SessionService
import com.jalderel.ai.util.session.ProfileSyncer
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

@StabilityInferred(parameters = 0)
internal class AppBffBillingCoordinator(
    private val backend: BillingBackend,
    private val playGateway: PlayBillingGateway,
    private val pendingStore: PendingBillingStore,
    private val sessionService: SessionService,
    private val sessionRepo: ProfileSyncer,
    private val analytics: AppAnalyticsService = NoopAppAnalyticsService,
    private val presentationCatalog: BillingPresentationCatalog? = null,
    dispatcher: CoroutineDispatcher = Dispatchers.Main.immediate,
    private val nowEpochMs: () -> Long = { System.currentTimeMillis() },
    private val sleep: suspend (Long) -> Unit = { delay(it) },
) : BillingService {
    // The SupervisorJob keeps a failure in one collector from cancelling the other.
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val operationMutex = Mutex()
    private val mutablePurchaseState = MutableStateFlow<BillingPurchaseState>(BillingPurchaseState.Idle)
    private val pollingJobs = ConcurrentHashMap<String, Job>()
    private val transientPurchasesByOrderId = ConcurrentHashMap<String, PlayPurchaseSnapshot>()
    private val benefitSyncsByAccountId = ConcurrentHashMap<String, BenefitSync>()
    private val loggedPurchaseOrderIds = ConcurrentHashMap.newKeySet<String>()

    private var activeRecord: PendingBillingRecord? = null
    private var activeUpgrade: ActiveSubscriptionUpgrade? = null
    private var offeringsByProductId: Map<String, BillingOffering> = emptyMap()
    private var upgradeConfirmationPending: Boolean = false
    // Volatile so writes from another thread are visible to the session collector.
    @Volatile
    private var isForeground: Boolean = false

    override val purchaseState: StateFlow<BillingPurchaseState> = mutablePurchaseState.asStateFlow()

    init {
        scope.launch {
            playGateway.purchaseEvents().collect { event ->
                consumePurchaseEvent(event)
            }
        }
        // Reacts to account changes of the current session.
        scope.launch {
            // Re-emitting the same account id does not trigger the resume steps again.
            sessionService.currentSession
                .map { session -> session?.user?.id }
                .distinctUntilChanged()
                .collect { accountId ->
                    if (accountId.isNullOrBlank()) {
                        // A null or blank id means no signed-in account. All per-account state is
                        // dropped and nothing is resumed.
                        clearBillingSessionState()
                        return@collect
                    }
                    // Account changes while in the background only update state. Polling and
                    // pending-billing resume happen only in the foreground.
                    if (isForeground) {
                        activeRecord?.let { record ->
                            if (record.accountId == accountId) {
                                /**
                                 * Polling restarts only for the active record of the account now
                                 * signed in.
                                 */
                                ensurePolling(record, accountId)
                            }
                        }
                        resumePendingBilling(accountId = accountId)
                    }
                }
        }
    }

    private fun clearBillingSessionState() {
        // Jobs are cancelled before the map is cleared so none keeps running untracked.
        pollingJobs.values.forEach { job -> job.cancel(cause = null) }
        pollingJobs.clear()
        benefitSyncsByAccountId.clear()
        transientPurchasesByOrderId.clear()
        activeRecord = null
        activeUpgrade = null
        offeringsByProductId = emptyMap()
        upgradeConfirmationPending = false
        mutablePurchaseState.value = BillingPurchaseState.Idle
    }

    // A record matches only when both the profile id and one of the purchase's products agree.
    private fun PlayPurchaseSnapshot.matches(record: PendingBillingRecord): Boolean =
        obfuscatedExternalProfileId == record.googleObfuscatedExternalProfileId &&
            productIds.contains(record.storeProductId)

    // An upgrade purchase matches on the order's profile id or on either of the two products involved.
    private fun PlayPurchaseSnapshot.matches(upgrade: ActiveSubscriptionUpgrade): Boolean {
        val googleObfuscatedExternalProfileId = upgrade.upgrade.order.googleObfuscatedExternalProfileId
        return obfuscatedExternalProfileId == googleObfuscatedExternalProfileId ||
            productIds.contains(upgrade.targetOffering.product.storeProductId) ||
            productIds.contains(upgrade.currentProduct.storeProductId)
    }

    private fun BillingOffering.analyticsParameters(
        source: String,
        isUpgrade: Boolean? = null,
    ): Map<AppAnalyticsParameter, Any?> {
        // The price comes from the selected offer whenever one is chosen, even if that offer has
        // no price. The store product's price is used only when no offer is selected.
        val priceAmountMicros = selectedOffer.let { offer ->
            if (offer != null) offer.priceAmountMicros else storeProduct.priceAmountMicros
        }
        val priceCurrencyCode = selectedOffer?.priceCurrencyCode ?: storeProduct.priceCurrencyCode
        return buildMap {
            put(AppAnalyticsParameter.SOURCE, source)
            put(AppAnalyticsParameter.PRODUCT_ID, product.productId)
            put(AppAnalyticsParameter.STORE_PRODUCT_ID, product.storeProductId)
            // Locale.ROOT keeps the lowercased names independent of the device locale.
            put(AppAnalyticsParameter.PRODUCT_TYPE, product.productType.name.lowercase(Locale.ROOT))
            put(AppAnalyticsParameter.CONTENT_ID, product.storeProductId)
            put(AppAnalyticsParameter.CONTENT_TYPE, product.productType.name.lowercase(Locale.ROOT))
            put(
                AppAnalyticsParameter.PLAN_TIER,
                presentationCatalog?.tierFor(product.productId)?.name?.lowercase(Locale.ROOT),
            )
            put(AppAnalyticsParameter.PERIOD_UNIT, product.periodUnit?.lowercase(Locale.ROOT))
            put(AppAnalyticsParameter.PERIOD_COUNT, product.periodCount)
            put(AppAnalyticsParameter.BASE_PLAN_ID, product.googleBasePlanId)
            put(AppAnalyticsParameter.OFFER_ID, product.googleOfferId)
            put(AppAnalyticsParameter.CREDITS, product.credits)
            put(AppAnalyticsParameter.QUANTITY, 1L)
            put(AppAnalyticsParameter.CURRENCY, priceCurrencyCode)
            // Converts micros to a Double in currency units, e.g. 4_990_000 micros becomes 4.99.
            // PRICE and REVENUE always get the same value.
            put(AppAnalyticsParameter.PRICE, priceAmountMicros?.let { it / MICROS_PER_UNIT })
            put(AppAnalyticsParameter.REVENUE, priceAmountMicros?.let { it / MICROS_PER_UNIT })
            put(AppAnalyticsParameter.IS_UPGRADE, isUpgrade)
        }
    }

    private companion object {
        /**
         * Written as a Double so the division keeps fractional currency units instead of
         * truncating.
         */
        const val MICROS_PER_UNIT = 1E06
        const val TAG = "BillingDiag"

        /**
         * Each schedule has four waits totalling 29 seconds.
         */
        val POLLING_DELAYS_MS = longArrayOf(2000L, 4000L, 8000L, 15000L)
        val BENEFIT_SYNC_DELAYS_MS = longArrayOf(2000L, 4000L, 8000L, 15000L)
        val UPGRADE_CONFIRM_RETRY_DELAYS_MS = longArrayOf(2000L, 4000L, 8000L, 15000L)
    }
}
