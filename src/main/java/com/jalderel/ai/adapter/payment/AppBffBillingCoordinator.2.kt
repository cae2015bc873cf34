package com.jalderel.ai.adapter.payment

import com.jalderel.ai.network.AppError
import com.jalderel.ai.spec.payment.BillingBackend
import com.jalderel.ai.spec.payment.BillingFailure
import com.jalderel.ai.spec.payment.BillingOrder
import com.jalderel.ai.spec.payment.BillingOrderStatus
import com.jalderel.ai.spec.payment.BillingPaymentStatus
import com.jalderel.ai.spec.payment.BillingProvider
import com.jalderel.ai.spec.payment.BillingPurchaseState
import com.jalderel.ai.spec.payment.BillingService
import com.jalderel.ai.spec.payment.GooglePurchaseProof
import com.jalderel.ai.util.session.ProfileSyncer
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class AppBffBillingCoordinator(
    private val backend: BillingBackend,
    private val sessionRepo: ProfileSyncer,
    private val pendingStore: PendingBillingStore = InMemoryPendingBillingStore(),
    private val scope: CoroutineScope,
    private val purchaseEvents: Flow<PlayPurchaseUpdate>,
) : BillingService {
    /**
     * Starts Idle and is the single source of purchase progress for observers.
     */
    private val mutablePurchaseState = MutableStateFlow<BillingPurchaseState>(BillingPurchaseState.Idle)
    private var activeRecord: PendingBillingRecord? = null
    private var recovered = false
    /**
     * Keyed by orderId, which allows at most one tracked polling job per order.
     */
    private val pollingJobs = ConcurrentHashMap<String, Job>()
    private val transientPurchasesByOrderId = ConcurrentHashMap<String, PlayPurchaseSnapshot>()
    /**
     * Keyed by accountId, so a newer fulfilled order replaces an account's unfinished benefit
     * sync.
     */
    private val benefitSyncsByAccountId = ConcurrentHashMap<String, BenefitSync>()

    // Returns false only while the order is still awaiting fulfillment and polling continues.
    private suspend fun applyOrder(
        record: PendingBillingRecord,
        order: BillingOrder,
    ): Boolean =
        when {
            // Any field differing from the pending record means the order is not the one this
            // purchase started. The record is kept at REQUIRES_SUPPORT rather than removed, and
            // polling stops.
            order.orderId != record.orderId ||
                order.productId != record.productId ||
                order.storeProductId != record.storeProductId ||
                order.purchaseType.name != record.productType ||
                order.provider != BillingProvider.GOOGLE -> {
                updateRecord(record, PendingBillingRecord.Stage.REQUIRES_SUPPORT)
                transientPurchasesByOrderId.remove(record.orderId)
                pollingJobs[record.orderId]?.cancel()
                mutablePurchaseState.value =
                    BillingPurchaseState.Failed(
                        BillingFailure(
                            category = BillingFailure.Category.MISMATCH,
                            stableCode = "ORDER_SNAPSHOT_MISMATCH",
                            userMessage = "Billing order does not match the pending purchase",
                            retryable = false,
                        ),
                    )
                true
            }

            // This branch must stay above the FULFILLED check further down. Only FULFILLED with
            // PAID counts as success, and every other FULFILLED combination falls through to the
            // invalid-state branch.
            order.orderStatus == BillingOrderStatus.FULFILLED &&
                order.paymentStatus == BillingPaymentStatus.PAID -> {
                logPurchaseSucceeded(record, order)
                pendingStore.remove(record.accountId, record.orderId)
                transientPurchasesByOrderId.remove(record.orderId)
                activeRecord = null
                val benefitSync = BenefitSync(
                    accountId = record.accountId,
                    orderId = record.orderId,
                    productType = order.purchaseType,
                )
                // The sync is stored before the refresh and removed only when the refresh
                // succeeds, so a failed refresh leaves a pending benefit sync for this account.
                benefitSyncsByAccountId[record.accountId] = benefitSync
                // Fulfillment is published before the profile refresh, so the purchase is shown as
                // done even if the refresh never succeeds.
                mutablePurchaseState.value =
                    BillingPurchaseState.Fulfilled(record.orderId, profileFresh = false)
                if (refreshBenefitsWithRetry(benefitSync)) {
                    benefitSyncsByAccountId.remove(record.accountId)
                    mutablePurchaseState.value =
                        BillingPurchaseState.Fulfilled(record.orderId, profileFresh = true)
                }
                true
            }

            // Review is checked before the cancel and failure branches, so a review status on
            // either field wins over a failed or refunded payment.
            order.orderStatus == BillingOrderStatus.REQUIRES_REVIEW ||
                order.paymentStatus == BillingPaymentStatus.REQUIRES_REVIEW -> {
                updateRecord(record, PendingBillingRecord.Stage.REQUIRES_REVIEW)
                mutablePurchaseState.value = BillingPurchaseState.RequiresReview(record.orderId)
                true
            }

            order.orderStatus == BillingOrderStatus.CANCELED -> {
                pendingStore.remove(record.accountId, record.orderId)
                transientPurchasesByOrderId.remove(record.orderId)
                activeRecord = null
                mutablePurchaseState.value = BillingPurchaseState.Cancelled
                true
            }

            // These outcomes are final, so the pending record is dropped instead of being kept for
            // support.
            order.orderStatus == BillingOrderStatus.FAILED ||
                order.paymentStatus == BillingPaymentStatus.FAILED ||
                order.paymentStatus == BillingPaymentStatus.REVERSED ||
                order.paymentStatus == BillingPaymentStatus.REFUNDED ||
                order.paymentStatus == BillingPaymentStatus.PARTIALLY_REFUNDED -> {
                pendingStore.remove(record.accountId, record.orderId)
                transientPurchasesByOrderId.remove(record.orderId)
                activeRecord = null
                mutablePurchaseState.value =
                    BillingPurchaseState.Failed(
                        BillingFailure(
                            category = BillingFailure.Category.VERIFICATION,
                            stableCode = if (order.orderStatus == BillingOrderStatus.FAILED) order.orderStatus.name else order.paymentStatus.name,
                            userMessage = "Billing order did not complete",
                            retryable = false,
                        ),
                    )
                true
            }

            // Reaching here with FULFILLED means the payment is neither PAID nor a review or
            // failure status. Like UNKNOWN, it is kept for support rather than polled again.
            order.orderStatus == BillingOrderStatus.FULFILLED ||
                order.orderStatus == BillingOrderStatus.UNKNOWN ||
                order.paymentStatus == BillingPaymentStatus.UNKNOWN -> {
                updateRecord(record, PendingBillingRecord.Stage.REQUIRES_SUPPORT)
                transientPurchasesByOrderId.remove(record.orderId)
                pollingJobs[record.orderId]?.cancel()
                mutablePurchaseState.value =
                    BillingPurchaseState.Failed(
                        BillingFailure(
                            category = BillingFailure.Category.VERIFICATION,
                            stableCode = "INVALID_TERMINAL_STATE",
                            userMessage = "Billing returned an invalid order state",
                            retryable = false,
                        ),
                    )
                true
            }

            else -> {
                // Any other combination is still in progress. This is the only branch that returns
                // false.
                updateRecord(record, PendingBillingRecord.Stage.AWAITING_FULFILLMENT)
                schedulePolling(record)
                false
            }
        }

    private fun authenticationError(): AppError.Auth = AppError.Auth("Sign in before purchasing")

    /**
     * activeRecord is cleared only when it belongs to this order, so a newer active purchase is
     * left alone.
     */
    private fun clearUnlaunched(record: PendingBillingRecord) {
        pendingStore.remove(record.accountId, record.orderId)
        transientPurchasesByOrderId.remove(record.orderId)
        if (activeRecord?.orderId == record.orderId) activeRecord = null
    }

    private suspend fun confirm(
        record: PendingBillingRecord,
        snapshot: PlayPurchaseSnapshot,
    ) {
        // With no token, the backend is not called and the record's stage is left unchanged. The
        // failure is marked retryable.
        if (snapshot.purchaseToken.isBlank()) {
            mutablePurchaseState.value =
                BillingPurchaseState.Failed(
                    BillingFailure(
                        category = BillingFailure.Category.PROOF,
                        stableCode = "MISSING_PURCHASE_TOKEN",
                        userMessage = "Google Play did not return a purchase token",
                        retryable = true,
                    ),
                )
            return
        }
        // CONFIRMING is persisted before the backend call, so a restart mid-call finds the record
        // at this stage.
        updateRecord(record, PendingBillingRecord.Stage.CONFIRMING)
        mutablePurchaseState.value = BillingPurchaseState.Confirming(record.orderId)
        val type = record.productType.toProductTypeOrNull() ?: return
        backend
            .confirmGooglePurchase(
                orderId = record.orderId,
                productId = record.productId,
                productType = type,
                platformProof =
                    GooglePurchaseProof(
                        purchaseToken = snapshot.purchaseToken,
                        expectedProductId = record.storeProductId,
                        expectedBasePlanId = record.basePlanId,
                        expectedOfferId = record.offerId,
                    ),
            ).onSuccess { order -> applyOrder(record, order) }
            .onFailure { error ->
                when ((error as? AppError)?.code) {
                    "1001" ->
                        mutablePurchaseState.value =
                            BillingPurchaseState.Failed(
                                error.toBillingFailure(BillingFailure.Category.AUTHENTICATION),
                            )

                    "3001" -> {
                        pendingStore.remove(record.accountId, record.orderId)
                        transientPurchasesByOrderId.remove(record.orderId)
                        activeRecord = null
                        mutablePurchaseState.value =
                            BillingPurchaseState.Failed(
                                error.toBillingFailure(BillingFailure.Category.VERIFICATION),
                            )
                    }

                    "3008" -> {
                        // The record is kept. Only the offerings for this product type are
                        // reloaded.
                        invalidateAndReloadOfferings(type)
                        mutablePurchaseState.value =
                            BillingPurchaseState.Failed(
                                error.toBillingFailure(BillingFailure.Category.CATALOG),
                            )
                    }

                    "3009" -> {
                        // The snapshot is dropped but the record is kept, so fulfillment is then
                        // learned only through polling.
                        transientPurchasesByOrderId.remove(record.orderId)
                        updateRecord(record, PendingBillingRecord.Stage.AWAITING_FULFILLMENT)
                        schedulePolling(record)
                    }

                    "3010" -> {
                        updateRecord(record, PendingBillingRecord.Stage.REQUIRES_SUPPORT)
                        transientPurchasesByOrderId.remove(record.orderId)
                        pollingJobs[record.orderId]?.cancel()
                        mutablePurchaseState.value =
                            BillingPurchaseState.Failed(
                                error.toBillingFailure(BillingFailure.Category.MISMATCH),
                            )
                    }

                    "3014" -> {
                        pendingStore.remove(record.accountId, record.orderId)
                        transientPurchasesByOrderId.remove(record.orderId)
                        activeRecord = null
                        // The profile is refreshed before the failure is published, so observers
                        // of the failure see the refreshed profile.
                        sessionRepo.refreshProfile()
                        mutablePurchaseState.value =
                            BillingPurchaseState.Failed(
                                error.toBillingFailure(BillingFailure.Category.ELIGIBILITY),
                            )
                    }

                    else -> {
                        // Unrecognised codes and non-AppError failures are treated as unsettled:
                        // the record returns to AWAITING_FULFILLMENT and polling resumes.
                        updateRecord(record, PendingBillingRecord.Stage.AWAITING_FULFILLMENT)
                        schedulePolling(record)
                    }
                }
            }
    }
}
