package com.jalderel.ai.adapter.payment

import com.jalderel.ai.spec.analytics.AppAnalyticsEvent
import com.jalderel.ai.spec.analytics.AppAnalyticsService
import com.jalderel.ai.spec.payment.BillingFailure
import com.jalderel.ai.spec.payment.BillingHost
import com.jalderel.ai.spec.payment.BillingOffering
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.BillingService
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AppBffBillingCoordinator(
    private val pendingStore: PendingBillingStore,
    private val analytics: AppAnalyticsService,
    private val scope: CoroutineScope,
) : BillingService {

    private val operationMutex: Mutex = Mutex()
    private val mutablePurchaseState = MutableStateFlow<BillingPurchaseState?>(null)
    private var activeRecord: PendingBillingRecord? = null
    private val transientPurchasesByOrderId = ConcurrentHashMap<String, PlayPurchaseSnapshot>()
    private var offeringsByProductId: Map<String, BillingOffering> = emptyMap()
    private var activeUpgrade: ActiveSubscriptionUpgrade? = null
    private var upgradeConfirmationPending: Boolean = false

    data class ActiveSubscriptionUpgrade(
        val accountId: String,
        val currentProductId: String,
        val upgrade: BillingUpgrade,
    )

    /**
     * Every Play event is handled under operationMutex, so the plain var fields above are only
     * read and written one event at a time here.
     */
    private suspend fun handlePlayEvent(event: PlayPurchaseEvent) = operationMutex.withLock {
        when (event) {
            PlayPurchaseEvent.Cancelled -> {
                // An active upgrade takes precedence over activeRecord; if neither is set, the
                // cancellation emits no state.
                if (activeUpgrade != null) {
                    activeUpgrade = null
                    upgradeConfirmationPending = false
                    mutablePurchaseState.value = BillingPurchaseState.Cancelled
                } else {
                    val record = activeRecord
                    if (record != null) {
                        clearUnlaunched(record)
                        mutablePurchaseState.value = BillingPurchaseState.Cancelled
                    }
                }
            }

            is PlayPurchaseEvent.Failed -> {
                if (activeUpgrade != null) {
                    activeUpgrade = null
                    upgradeConfirmationPending = false
                    mutablePurchaseState.value = BillingPurchaseState.Failed(
                        IllegalStateException(event.message).toBillingFailure(
                            BillingFailure.Category.STORE,
                            event.responseCode.toString(),
                        ),
                    )
                } else {
                    val record = activeRecord
                    if (record != null) {
                        clearUnlaunched(record)
                        mutablePurchaseState.value = BillingPurchaseState.Failed(
                            IllegalStateException(event.message).toBillingFailure(
                                BillingFailure.Category.STORE,
                                event.responseCode.toString(),
                            ),
                        )
                    }
                }
            }

            is PlayPurchaseEvent.Updated -> {
                val upgrade = activeUpgrade
                if (upgrade != null) {
                    // While an upgrade is active, only the purchase matching it is handled; other
                    // purchases in the same event, including ones matching pending records, are
                    // skipped.
                    val purchase = event.purchases.firstOrNull { it.matches(upgrade) } ?: return@withLock
                    handleUpgradePurchase(upgrade, purchase)
                    return@withLock
                }
                event.purchases.forEach { purchase ->
                    val accountId = currentAccountId() ?: return@forEach
                    val record = pendingStore.records(accountId)
                        .firstOrNull { purchase.matches(it) }
                        ?: return@forEach
                    activeRecord = record
                    handlePurchase(record, purchase)
                }
            }
        }
    }

    private suspend fun handlePurchase(record: PendingBillingRecord, snapshot: PlayPurchaseSnapshot) {
        // The snapshot is cached before the state branch, so even an UNSPECIFIED purchase replaces
        // any earlier snapshot for this orderId.
        transientPurchasesByOrderId[record.orderId] = snapshot
        when (snapshot.state) {
            PlayPurchaseState.PURCHASED -> confirm(record, snapshot)
            PlayPurchaseState.PENDING -> {
                updateRecord(
                    record,
                    PendingBillingRecord.Stage.STORE_PENDING,
                )
                mutablePurchaseState.value = BillingPurchaseState.StorePending(record.orderId)
                schedulePolling(record, preserveStorePending = true)
            }
            // Unlike the upgrade path, the record's stage and activeRecord are left as they are
            // here.
            PlayPurchaseState.UNSPECIFIED -> {
                // Play returned an unknown state. Surface a Failed state so the
                // UI does not wait for a purchase that never completes.
                mutablePurchaseState.value = BillingPurchaseState.Failed(
                    BillingFailure(
                        category = BillingFailure.Category.STORE,
                        code = "UNSPECIFIED_PURCHASE_STATE",
                        message = "Google Play returned an unknown purchase state",
                        safeToRetry = true,
                    ),
                )
            }
        }
    }

    private suspend fun handleUpgradePurchase(
        active: ActiveSubscriptionUpgrade,
        snapshot: PlayPurchaseSnapshot,
    ) {
        when (snapshot.state) {
            PlayPurchaseState.PURCHASED -> {
                // Mark the upgrade as awaiting confirmation before confirming it.
                upgradeConfirmationPending = true
                confirmSubscriptionUpgrade(active)
            }
            // No polling is scheduled for a pending upgrade; activeUpgrade stays set so a later
            // Updated event can still complete it.
            PlayPurchaseState.PENDING -> {
                mutablePurchaseState.value = BillingPurchaseState.StorePending(active.upgrade.order.orderId)
            }
            PlayPurchaseState.UNSPECIFIED -> {
                // Play returned an unknown state. Drop the upgrade and surface a
                // Failed state so the UI does not wait for it.
                activeUpgrade = null
                upgradeConfirmationPending = false
                mutablePurchaseState.value = BillingPurchaseState.Failed(
                    BillingFailure(
                        category = BillingFailure.Category.STORE,
                        code = "UNSPECIFIED_PURCHASE_STATE",
                        message = "Google Play returned an unknown purchase state",
                        safeToRetry = true,
                    ),
                )
            }
        }
    }

    /**
     * Drops cached offerings of [productType] and triggers a reload.
     */
    private fun invalidateAndReloadOfferings(productType: BillingProductType) {
        // A new map is assigned, and offerings of other product types stay cached.
        offeringsByProductId = offeringsByProductId.filterValues { it.product.productType != productType }

        // The reload runs later on scope, so callers see the filtered map before it finishes.
        scope.launch { loadOfferings(productType) }
    }

    private fun logPurchaseStarted(
        host: BillingHost,
        offering: BillingOffering,
        isUpgrade: Boolean,
    ) {
        // This when is exhaustive, so a new BillingProductType will not compile until it has an
        // analytics event.
        val event = when (offering.product.productType) {
            BillingProductType.SUBSCRIPTION -> AppAnalyticsEvent.SUBSCRIPTION_PURCHASE_STARTED
            BillingProductType.CREDIT_TOPUP -> AppAnalyticsEvent.CREDIT_PACK_PURCHASE_STARTED
        }
        analytics.log(
            event,
            offering.analyticsParameters(
                source = host.javaClass.simpleName,
                isUpgrade = isUpgrade,
            ),
        )
    }

}
