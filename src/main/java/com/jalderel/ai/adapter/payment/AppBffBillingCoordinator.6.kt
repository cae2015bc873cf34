package com.jalderel.ai.adapter.payment

import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.BillingService
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AppBffBillingCoordinator(
    private val backend: BillingBackend,
    private val playGateway: PlayBillingGateway,
    private val sleep: suspend (Long) -> Unit,
    private val scope: CoroutineScope,
) : BillingService {
    private val mutablePurchaseState = MutableStateFlow<BillingPurchaseState>(BillingPurchaseState.Idle)
    @Volatile private var isForeground = false
    private var activeRecord: PendingBillingRecord? = null

    private val operationMutex = Mutex()
    private val pollingJobs = ConcurrentHashMap<String, Job>()
    private val transientPurchasesByOrderId = ConcurrentHashMap<String, PlayPurchaseSnapshot>()

    // Starts one polling coroutine per order: after each delay it checks the backend order and
    // then the store purchase; when all delays are used up it records the final waiting stage.
    private fun schedulePolling(
        record: PendingBillingRecord,
        preserveStorePending: Boolean,
    ) {
        // Polling only starts in the foreground.
        if (!isForeground) return
        // At most one live poller per order; finished jobs left in the map don't block a new one.
        if (pollingJobs[record.orderId]?.isActive == true) return
        if (!preserveStorePending) {
            mutablePurchaseState.value = BillingPurchaseState.AwaitingFulfillment(
                orderId = record.orderId,
                isTimeout = false,
            )
        }
        val job = scope.launch {
            for (delayMs in POLLING_DELAYS_MS) {
                sleep(delayMs)
                // A different signed-in account ends this poller without touching state.
                if (currentAccountId() != record.accountId) return@launch
                // A failed or empty backend lookup still uses up this delay.
                val order = backend.getOrder(record.orderId).getOrNull() ?: continue
                if (operationMutex.withLock { applyOrder(record, order) }) return@launch
                val productType = record.productType.toProductTypeOrNull() ?: continue
                val localPurchase = transientPurchasesByOrderId[record.orderId]
                    ?: playGateway.queryPurchases(productType).getOrNull()
                        ?.firstOrNull { it.matches(record) }
                if (localPurchase != null) {
                    operationMutex.withLock { handlePurchase(record, localPurchase) }
                    // handlePurchase may switch or clear the active record; once it no longer
                    // points at this order, polling stops.
                    if (activeRecord?.orderId != record.orderId) return@launch
                }
            }
            operationMutex.withLock {
                if (preserveStorePending) {
                    updateRecord(record, PendingBillingRecord.Stage.STORE_PENDING)
                    mutablePurchaseState.value = BillingPurchaseState.StorePending(record.orderId)
                } else {
                    updateRecord(record, PendingBillingRecord.Stage.AWAITING_FULFILLMENT)
                    mutablePurchaseState.value = BillingPurchaseState.AwaitingFulfillment(
                        orderId = record.orderId,
                        isTimeout = true,
                    )
                }
            }
        }
        job.invokeOnCompletion { pollingJobs.remove(record.orderId, job) }
        pollingJobs[record.orderId] = job
    }
}
