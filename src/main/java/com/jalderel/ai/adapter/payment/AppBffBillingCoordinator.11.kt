package com.jalderel.ai.adapter.payment

import com.jalderel.ai.network.AppError
import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingFailure
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.BillingService
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AppBffBillingCoordinator(
    private val backend: BillingBackend,
    private val playGateway: PlayBillingGateway,
    private val pendingStore: PendingBillingStore,
    private val scope: CoroutineScope,
) : BillingService {
    private var activeRecord: PendingBillingRecord? = null
    private var activeUpgrade: ActiveSubscriptionUpgrade? = null
    private var upgradeConfirmationPending: Boolean = false
    private val operationMutex = Mutex()
    private val mutablePurchaseState = MutableStateFlow<BillingPurchaseState>(BillingPurchaseState.Idle)
    private val pollingJobs = ConcurrentHashMap<String, Job>()
    private val transientPurchasesByOrderId = ConcurrentHashMap<String, PlayPurchaseSnapshot>()

    /**
     * The whole pass holds operationMutex, so it cannot interleave with other work that locks the
     * same mutex. With no current account there is nothing to reconcile, and it reports success.
     */
    override suspend fun reconcilePending(): Result<Unit> = operationMutex.withLock {
        val accountId = resolveCurrentAccountId() ?: return@withLock Result.success(Unit)
        retryBenefitSync(accountId)
        for (record in pendingStore.records(accountId)) {
            // activeRecord follows the loop, so afterwards it holds the last record visited unless
            // code 3001 cleared it.
            activeRecord = record
            // Records flagged for support are reported but not processed further.
            if (record.stage == PendingBillingRecord.Stage.REQUIRES_SUPPORT) {
                mutablePurchaseState.value = BillingPurchaseState.Failed(
                    BillingFailure(
                        BillingFailure.Category.MISMATCH,
                        "PENDING_PURCHASE_REQUIRES_SUPPORT",
                        "This purchase needs support review",
                        false,
                    ),
                )
                continue
            }
            val orderResult = backend.getOrder(record.orderId)
            val error = orderResult.exceptionOrNull()
            if (error != null) {
                // Only code 3001 drops the record from the store without polling again. Every
                // other error keeps it and schedules polling.
                if ((error as? AppError)?.code == "3001") {
                    pendingStore.remove(record.accountId, record.orderId)
                    if (activeRecord?.orderId == record.orderId) {
                        activeRecord = null
                    }
                    mutablePurchaseState.value = BillingPurchaseState.Failed(toBillingFailure(error))
                } else if ((error as? AppError)?.code == "3008") {
                    toProductTypeOrNull(record.productType)?.let { invalidateAndReloadOfferings(it) }
                    schedulePolling(record)
                } else {
                    schedulePolling(record)
                }
                continue
            }
            val order = orderResult.getOrThrow()
            if (!applyOrder(record, order)) {
                // If the record's product type is unknown, the record is skipped with no polling.
                val type = toProductTypeOrNull(record.productType) ?: continue
                val snapshot = playGateway.queryPurchases(type)
                    .getOrNull()
                    ?.firstOrNull { it.matches(record) }
                if (snapshot != null) {
                    handlePurchase(record, snapshot)
                } else {
                    schedulePolling(record)
                }
            }
        }
        // This always succeeds. Per-record failures show up only through mutablePurchaseState.
        Result.success(Unit)
    }

    override fun release() {
        for (job in pollingJobs.values) {
            job.cancel()
        }
        pollingJobs.clear()
        transientPurchasesByOrderId.clear()
        activeUpgrade = null
        upgradeConfirmationPending = false
        playGateway.release()
        // Cancelling the scope is final, so this coordinator cannot launch new work after release.
        scope.cancel()
    }
}
