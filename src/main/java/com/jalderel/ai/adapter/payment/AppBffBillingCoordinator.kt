/*
 * Coordinates Google Play purchases with a backend order service. A purchase creates a backend
 * order, saves a pending record, launches the Play flow, then confirms the Play purchase token
 * with the backend and polls the order until it reaches a final state. Two coroutines started at
 * construction feed in Play purchase events and account changes; public operations and event
 * handling take one mutex and share mutable fields such as the active record, the active upgrade
 * and the cached offerings. Progress is published through a single purchase state flow, and
 * accounts that already hold a subscription take a deferred upgrade path instead of a new order.
 * Polling and benefit retries run only while the foreground flag is set, so onForeground and
 * onBackground must be called for pending work to resume or pause.
 */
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
import android.util.Log
import com.jalderel.ai.network.AppError
import com.jalderel.ai.spec.analytics.AppAnalyticsEvent
import com.jalderel.ai.spec.payment.BillingCatalogIssue
import com.jalderel.ai.spec.payment.BillingCatalogMatcher
import com.jalderel.ai.spec.payment.BillingFailure
import com.jalderel.ai.spec.payment.BillingHost
import com.jalderel.ai.spec.payment.BillingOrder
import com.jalderel.ai.spec.payment.BillingOrderStatus
import com.jalderel.ai.spec.payment.BillingPaymentStatus
import com.jalderel.ai.spec.payment.BillingProduct
import com.jalderel.ai.spec.payment.BillingProductType
import com.jalderel.ai.spec.payment.BillingProvider
import com.jalderel.ai.spec.payment.BillingRestoreResult
import com.jalderel.ai.spec.payment.CurrentSubscription
import com.jalderel.ai.spec.payment.GooglePurchaseProof
import com.jalderel.ai.spec.payment.SubscriptionOfferEligibility
import com.jalderel.ai.spec.payment.SubscriptionOfferStatus
import com.jalderel.ai.spec.payment.SubscriptionReplacementMode
import com.jalderel.ai.spec.payment.SubscriptionUpgrade
import kotlinx.coroutines.cancel
import kotlinx.coroutines.sync.withLock

/**
 * Implements BillingService on top of a backend, a Play gateway and a pending-record store. The
 * clock and the sleep function are constructor parameters, so every polling, benefit-sync and
 * upgrade-retry wait goes through sleep rather than calling delay directly. By default coroutines
 * run on Dispatchers.Main.immediate.
 */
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
    // The SupervisorJob keeps a failure in one launched coroutine, such as a polling job or an
    // event collector, from cancelling its siblings.
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    // Serializes the public operations, Play event handling and each polling step. A Kotlin Mutex
    // is not reentrant, so code that already holds it must never call another method that locks it
    // directly. That is why invalidateAndReloadOfferings launches loadOfferings in a new coroutine
    // instead of calling it.
    private val operationMutex = Mutex()
    // Starts as Idle and is reset to Idle whenever the session loses its account.
    private val mutablePurchaseState = MutableStateFlow<BillingPurchaseState>(BillingPurchaseState.Idle)
    // Holds at most one live polling job per order id. Each job removes its own entry when it
    // completes.
    internal val pollingJobs = ConcurrentHashMap<String, Job>()
    // Keeps the latest Play snapshot seen for each order, so a polling pass can reuse it instead
    // of querying Play again. Final outcomes remove the entry.
    internal val transientPurchasesByOrderId = ConcurrentHashMap<String, PlayPurchaseSnapshot>()
    // Keyed by account id, this holds fulfilled orders whose entitlement refresh has not yet
    // succeeded. While an entry exists, purchase refuses new purchases for that account, and
    // reconcilePending retries the refresh through retryBenefitSync.
    private val benefitSyncsByAccountId = ConcurrentHashMap<String, BenefitSync>()
    // Order ids already reported as PURCHASE events. The set is never cleared, so an order that
    // reaches FULFILLED again through polling or reconciliation is logged only once for the life
    // of this instance.
    private val loggedPurchaseOrderIds = ConcurrentHashMap.newKeySet<String>()

    // The pending record of the purchase in flight. purchase, handlePlayEvent and reconcilePending
    // set it; final order outcomes and clearUnlaunched clear it.
    internal var activeRecord: PendingBillingRecord? = null
    // While this is non-null, handlePlayEvent routes every Play event to the upgrade path instead
    // of to pending records.
    internal var activeUpgrade: ActiveSubscriptionUpgrade? = null
    // Filled by loadOfferings and keyed by backend product id. purchase accepts only an offering
    // equal to the cached one, and purchase-success analytics read prices from it.
    private var offeringsByProductId: Map<String, BillingOffering> = emptyMap()
    // Becomes true when Play reports the upgrade as PURCHASED. It stays true when confirmation is
    // deferred after all retries, which lets onForeground and onNetworkAvailable confirm again
    // later.
    private var upgradeConfirmationPending: Boolean = false
    // Written by the lifecycle callbacks and read from coroutines, hence @Volatile.
    @Volatile
    private var isForeground: Boolean = false

    override val purchaseState: StateFlow<BillingPurchaseState> = mutablePurchaseState.asStateFlow()

    init {
        // Collects Play purchase events for the life of the scope. Each event is handled under the
        // operation mutex.
        scope.launch {
            playGateway.purchaseEvents().collect { event ->
                handlePlayEvent(event)
            }
        }
        // Reacts to account changes of the current session.
        scope.launch {
            // Maps each session to its user id, and distinctUntilChanged makes only a real account
            // switch or a sign-out reach the collector. A null or blank id wipes all in-memory
            // billing state. A new account seen in the background is left alone until onForeground
            // reconciles.
            sessionService.currentSession
                .map { session -> session.user?.userId }
                .distinctUntilChanged()
                .collect { accountId ->
                    if (accountId.isNullOrBlank()) {
                        clearBillingSessionState()
                        return@collect
                    }
                    if (isForeground) {
                        activeRecord?.let { record ->
                            if (record.accountId == accountId) {
                                /**
                                 * Resumes polling only when the active record belongs to the
                                 * account that just appeared; schedulePolling itself skips orders
                                 * that already have a live job.
                                 */
                                schedulePolling(record)
                            }
                        }
                        // reconcilePending takes the operation mutex itself, so the collector
                        // waits here until any operation in progress has finished.
                        reconcilePending()
                    }
                }
        }
    }

    // Drops all in-memory purchase state and cancels every polling job. Records in pendingStore
    // and the set of logged order ids are kept, so reconcilePending can resume those records once
    // the same account signs in again.
    private fun clearBillingSessionState() {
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

    // A store purchase belongs to a pending record only when the profile id matches and the
    // record's store product is among the purchase's product ids. A purchase with the right
    // product but a different profile id does not match.
    private fun PlayPurchaseSnapshot.matches(record: PendingBillingRecord): Boolean =
        obfuscatedExternalProfileId == record.googleObfuscatedExternalProfileId &&
            productIds.contains(record.storeProductId)

    // An upgrade purchase matches on the order's profile id or on either of the two products involved.
    private fun PlayPurchaseSnapshot.matches(upgrade: ActiveSubscriptionUpgrade): Boolean {
        // The profile id compared here comes from the upgrade's backend order, not from the Play
        // purchase being replaced.
        val googleObfuscatedExternalProfileId = upgrade.upgrade.order.googleObfuscatedExternalProfileId
        return obfuscatedExternalProfileId == googleObfuscatedExternalProfileId ||
            productIds.contains(upgrade.targetOffering.product.storeProductId) ||
            productIds.contains(upgrade.currentProduct.storeProductId)
    }

    // Builds the parameter map for purchase analytics events. When an offer is selected, its price
    // and currency take priority over the store product's values. Micros are divided by
    // MICROS_PER_UNIT, so 4990000 micros is reported as the Double 4.99.
    private fun BillingOffering.analyticsParameters(
        source: String,
        isUpgrade: Boolean? = null,
    ): Map<AppAnalyticsParameter, Any?> {
        val priceAmountMicros = selectedOffer.let { offer ->
            if (offer != null) offer.priceAmountMicros else storeProduct.priceAmountMicros
        }
        val priceCurrencyCode = selectedOffer?.priceCurrencyCode ?: storeProduct.priceCurrencyCode
        return buildMap {
            put(AppAnalyticsParameter.SOURCE, source)
            put(AppAnalyticsParameter.PRODUCT_ID, product.productId)
            put(AppAnalyticsParameter.STORE_PRODUCT_ID, product.storeProductId)
            // Product id and type are written twice: once as product fields and once as content id
            // and type.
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
            // Each event counts one unit, and the same price is reported as both PRICE and
            // REVENUE.
            put(AppAnalyticsParameter.QUANTITY, 1L)
            put(AppAnalyticsParameter.CURRENCY, priceCurrencyCode)
            put(AppAnalyticsParameter.PRICE, priceAmountMicros?.let { it / MICROS_PER_UNIT })
            put(AppAnalyticsParameter.REVENUE, priceAmountMicros?.let { it / MICROS_PER_UNIT })
            // Stays null for success events, which call this without isUpgrade.
            put(AppAnalyticsParameter.IS_UPGRADE, isUpgrade)
        }
    }

    // Returns false only while the order is still awaiting fulfillment and polling continues.
    private suspend fun applyOrder(
        record: PendingBillingRecord,
        order: BillingOrder,
    ): Boolean =
        when {
            // Checked first: any difference between the order and the record in identity, type or
            // provider is treated as a mismatch. The record is kept in REQUIRES_SUPPORT instead of
            // being removed, so reconcilePending reports it later. Cancelling the order's polling
            // job also ends the job that called this, if there is one.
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
                            code = "ORDER_SNAPSHOT_MISMATCH",
                            message = "Billing order does not match the pending purchase",
                            retryable = false,
                        ),
                    )
                true
            }

            // Success needs both FULFILLED and PAID. A FULFILLED order with any other payment
            // status falls through and, unless an earlier branch matches it, ends in the
            // invalid-state branch below.
            order.orderStatus == BillingOrderStatus.FULFILLED &&
                order.paymentStatus == BillingPaymentStatus.PAID -> {
                // Logged before the record is removed; loggedPurchaseOrderIds stops a second event
                // when the same order is applied again.
                logPurchaseSucceeded(record, order)
                pendingStore.remove(record.accountId, record.orderId)
                transientPurchasesByOrderId.remove(record.orderId)
                activeRecord = null
                // The benefit sync is registered before the refresh. If the refresh fails, the
                // entry stays behind, blocks new purchases for the account and is retried on the
                // next reconcilePending.
                val benefitSync = BenefitSync(
                    accountId = record.accountId,
                    orderId = record.orderId,
                    productType = order.purchaseType,
                )
                benefitSyncsByAccountId[record.accountId] = benefitSync
                // Fulfilled is published twice, first with entitlementsSynced false and then true
                // once the refresh succeeds.
                mutablePurchaseState.value =
                    BillingPurchaseState.Fulfilled(record.orderId, entitlementsSynced = false)
                // For subscriptions this can sleep through the whole benefit-sync schedule, about
                // 29 seconds. The caller holds the operation mutex, so other billing operations
                // wait during that time.
                if (refreshBenefitsWithRetry(benefitSync)) {
                    benefitSyncsByAccountId.remove(record.accountId)
                    mutablePurchaseState.value =
                        BillingPurchaseState.Fulfilled(record.orderId, entitlementsSynced = true)
                }
                true
            }

            // A review status on either field keeps the record in REQUIRES_REVIEW without polling.
            // reconcilePending fetches the order again on its next run.
            order.orderStatus == BillingOrderStatus.REQUIRES_REVIEW ||
                order.paymentStatus == BillingPaymentStatus.REQUIRES_REVIEW -> {
                updateRecord(record, PendingBillingRecord.Stage.REQUIRES_REVIEW)
                mutablePurchaseState.value = BillingPurchaseState.RequiresReview(record.orderId)
                true
            }

            // Only a CANCELED order status reaches this branch; the record and snapshot are
            // discarded.
            order.orderStatus == BillingOrderStatus.CANCELED -> {
                pendingStore.remove(record.accountId, record.orderId)
                transientPurchasesByOrderId.remove(record.orderId)
                activeRecord = null
                mutablePurchaseState.value = BillingPurchaseState.Cancelled
                true
            }

            // Any failure, reversal or refund ends the purchase. The failure code is the order
            // status name when the order FAILED, otherwise the payment status name. For example,
            // an order with payment REFUNDED reports "REFUNDED".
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
                            code = if (order.orderStatus == BillingOrderStatus.FAILED) order.orderStatus.name else order.paymentStatus.name,
                            message = "Billing order did not complete",
                            retryable = false,
                        ),
                    )
                true
            }

            // Reached by FULFILLED without PAID or by either UNKNOWN status. The record is kept
            // for support, like a mismatch.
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
                            code = "INVALID_TERMINAL_STATE",
                            message = "Billing returned an invalid order state",
                            retryable = false,
                        ),
                    )
                true
            }

            else -> {
                // Every other combination, such as a still-pending order, means the backend has
                // not finished. When this runs inside a polling job, schedulePolling sees that job
                // as active and returns, so no second job starts.
                updateRecord(record, PendingBillingRecord.Stage.AWAITING_FULFILLMENT)
                schedulePolling(record)
                false
            }
        }

    private fun authenticationError(): AppError.Auth = AppError.Auth("Sign in before purchasing")

    // Undoes an order whose store flow never completed. The record is removed from the store, and
    // activeRecord is cleared only when it is this same order.
    private fun clearUnlaunched(record: PendingBillingRecord) {
        pendingStore.remove(record.accountId, record.orderId)
        transientPurchasesByOrderId.remove(record.orderId)
        if (activeRecord?.orderId == record.orderId) activeRecord = null
    }

    // Sends the Play purchase token to the backend and applies the returned order. A blank token
    // publishes a retryable Failed state and leaves the record's stage and polling untouched. If
    // the stored product type is not a BillingProductType name, this returns after publishing
    // Confirming without calling the backend.
    private suspend fun confirm(
        record: PendingBillingRecord,
        snapshot: PlayPurchaseSnapshot,
    ) {
        if (snapshot.purchaseToken.isBlank()) {
            mutablePurchaseState.value =
                BillingPurchaseState.Failed(
                    BillingFailure(
                        category = BillingFailure.Category.PROOF,
                        code = "MISSING_PURCHASE_TOKEN",
                        message = "Google Play did not return a purchase token",
                        retryable = true,
                    ),
                )
            return
        }
        updateRecord(record, PendingBillingRecord.Stage.CONFIRMING)
        mutablePurchaseState.value = BillingPurchaseState.Confirming(record.orderId)
        val type = record.productType.toProductTypeOrNull() ?: return
        backend
            .confirmGooglePurchase(
                orderId = record.orderId,
                productId = record.productId,
                purchaseType = type,
                proof =
                    GooglePurchaseProof(
                        purchaseToken = snapshot.purchaseToken,
                        storeProductId = record.storeProductId,
                        basePlanId = record.basePlanId,
                        offerId = record.offerId,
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
                        // The order is dropped for good: the record, the snapshot and the active
                        // record are all cleared.
                        pendingStore.remove(record.accountId, record.orderId)
                        transientPurchasesByOrderId.remove(record.orderId)
                        activeRecord = null
                        mutablePurchaseState.value =
                            BillingPurchaseState.Failed(
                                error.toBillingFailure(BillingFailure.Category.VERIFICATION),
                            )
                    }

                    "3008" -> {
                        // Drops and reloads the cached offerings of this product type. The record
                        // stays at CONFIRMING and is not polled until the next reconcilePending.
                        invalidateAndReloadOfferings(type)
                        mutablePurchaseState.value =
                            BillingPurchaseState.Failed(
                                error.toBillingFailure(BillingFailure.Category.CATALOG),
                            )
                    }

                    "3009" -> {
                        // The snapshot is discarded, so the next polling pass queries Play for a
                        // fresh purchase instead of resending the same token.
                        transientPurchasesByOrderId.remove(record.orderId)
                        updateRecord(record, PendingBillingRecord.Stage.AWAITING_FULFILLMENT)
                        schedulePolling(record)
                    }

                    "3010" -> {
                        // Treated like an order mismatch: the record is kept for support and
                        // polling stops.
                        updateRecord(record, PendingBillingRecord.Stage.REQUIRES_SUPPORT)
                        transientPurchasesByOrderId.remove(record.orderId)
                        pollingJobs[record.orderId]?.cancel()
                        mutablePurchaseState.value =
                            BillingPurchaseState.Failed(
                                error.toBillingFailure(BillingFailure.Category.MISMATCH),
                            )
                    }

                    "3014" -> {
                        // The record is dropped and the profile is refreshed before the
                        // eligibility failure is published.
                        pendingStore.remove(record.accountId, record.orderId)
                        transientPurchasesByOrderId.remove(record.orderId)
                        activeRecord = null
                        sessionRepo.refreshProfile()
                        mutablePurchaseState.value =
                            BillingPurchaseState.Failed(
                                error.toBillingFailure(BillingFailure.Category.ELIGIBILITY),
                            )
                    }

                    else -> {
                        // Code 1001 and the codes above are handled explicitly. Any other error,
                        // including one that is not an AppError, falls back to polling the backend
                        // order.
                        updateRecord(record, PendingBillingRecord.Stage.AWAITING_FULFILLMENT)
                        schedulePolling(record)
                    }
                }
            }
    }
    // Confirms a deferred subscription upgrade with the backend. This may run again from
    // onForeground or onNetworkAvailable while the pending flag stays true.
    private suspend fun confirmSubscriptionUpgrade(active: ActiveSubscriptionUpgrade) {
        val orderId = active.upgrade.order.orderId
        // The proof is built from the purchase being replaced (its token and store product), not
        // from the Play snapshot that reported the upgrade.
        val proof = GooglePurchaseProof(
            purchaseToken = active.currentPurchase.purchaseToken,
            storeProductId = active.currentProduct.storeProductId,
            basePlanId = active.currentProduct.googleBasePlanId,
            offerId = active.currentProduct.googleOfferId,
        )
        // One attempt per retry delay plus a final attempt that defers the confirmation.
        for (attempt in 0..UPGRADE_CONFIRM_RETRY_DELAYS_MS.size) {
            // Checked before every attempt. If the account has changed since the upgrade started,
            // the upgrade is abandoned with an authentication failure.
            if (currentAccountId() != active.accountId) {
                activeUpgrade = null
                upgradeConfirmationPending = false
                mutablePurchaseState.value = BillingPurchaseState.Failed(
                    authenticationError().toBillingFailure(BillingFailure.Category.AUTHENTICATION),
                )
                return
            }
            mutablePurchaseState.value = BillingPurchaseState.Confirming(orderId = orderId)
            backend.confirmGoogleSubscriptionUpgrade(
                orderId = orderId,
                proof = proof,
            ).onSuccess { upgrade ->
                val failure = validateSubscriptionUpgrade(upgrade, active.targetOffering)
                activeUpgrade = null
                upgradeConfirmationPending = false
                mutablePurchaseState.value = if (failure != null) {
                    BillingPurchaseState.Failed(failure)
                } else {
                    BillingPurchaseState.UpgradeScheduled(
                        orderId = upgrade.order.orderId,
                    )
                }
                return
            }.onFailure { error ->
                if (!error.shouldRetryUpgradeConfirmation()) {
                    activeUpgrade = null
                    upgradeConfirmationPending = false
                    mutablePurchaseState.value = BillingPurchaseState.Failed(
                        error.toBillingFailure(BillingFailure.Category.VERIFICATION),
                    )
                    return
                }
                // Worked trace with four delays: attempts 0 to 3 wait 2, 4, 8 and 15 seconds. The
                // fifth failure at attempt 4 finds no delay, so it defers. activeUpgrade and the
                // pending flag stay set, and the state allows the user to leave.
                val delayMs = UPGRADE_CONFIRM_RETRY_DELAYS_MS.getOrNull(attempt)
                if (delayMs == null) {
                    runCatching {
                        val errorCode = (error as? AppError)?.code ?: "UNKNOWN"
                        Log.w(TAG, "upgrade confirm deferred code=$errorCode")
                    }
                    mutablePurchaseState.value = BillingPurchaseState.AwaitingFulfillment(orderId, true)
                    return
                }
                runCatching {
                    val errorCode = (error as? AppError)?.code ?: "UNKNOWN"
                    Log.w(TAG, "upgrade confirm retry attempt=${attempt + 1} code=$errorCode delayMs=$delayMs")
                }
                // Callers hold the operation mutex, so it stays locked during each retry wait.
                sleep(delayMs)
            }
        }
    }

    // Returns the signed-in user id, or null when the session is not logged in or has a blank user
    // id. Each null case logs its reason first.
    private fun currentAccountId(): String? {
        val session = sessionService.currentSession.value
        if (!session.isLoggedIn) {
            runCatching {
                Log.w(TAG, "account unavailable reason=TOKEN_MISSING")
            }
            return null
        }
        val userId = session.user?.userId?.takeIf { it.isNotBlank() }
        if (userId == null) {
            runCatching {
                Log.w(TAG, "account unavailable reason=USER_ID_MISSING userPresent=${session.user != null}")
            }
        }
        return userId
    }

    // Publishes an ELIGIBILITY failure and returns a failed Result. Because the type is
    // Result<Nothing>, callers can return it directly from functions that return other Result
    // types.
    private fun eligibilityFailure(code: String, message: String, retryable: Boolean = false): Result<Nothing> {
        val failure = BillingFailure(
            category = BillingFailure.Category.ELIGIBILITY,
            code = code,
            message = message,
            retryable = retryable,
        )
        mutablePurchaseState.value = BillingPurchaseState.Failed(failure)
        return Result.failure(IllegalStateException(message))
    }

    // Handles each Play event under the operation mutex. For Cancelled and Failed events, an
    // active upgrade takes precedence over the active record; with neither present, the event is
    // ignored. clearUnlaunched removes the stored record, so a cancelled store flow leaves nothing
    // to reconcile.
    internal suspend fun handlePlayEvent(event: PlayPurchaseEvent) = operationMutex.withLock {
        when (event) {
            PlayPurchaseEvent.Cancelled -> {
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
                    // Only the first purchase that matches the upgrade is handled; the rest of the
                    // batch is ignored while an upgrade is active.
                    val purchase = event.purchases.firstOrNull { it.matches(upgrade) } ?: return@withLock
                    handleUpgradePurchase(upgrade, purchase)
                    return@withLock
                }
                // Each purchase is matched against all stored records of the current account, not
                // just the active one. activeRecord is moved to each matching record in turn
                // before it is handled.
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

    // Routes one Play purchase snapshot by its state. The snapshot is stored first, so later
    // polling passes can reuse it without querying Play.
    private suspend fun handlePurchase(record: PendingBillingRecord, snapshot: PlayPurchaseSnapshot) {
        transientPurchasesByOrderId[record.orderId] = snapshot
        when (snapshot.state) {
            PlayPurchaseState.PURCHASED -> confirm(record, snapshot)
            PlayPurchaseState.PENDING -> {
                updateRecord(
                    record,
                    PendingBillingRecord.Stage.STORE_PENDING,
                )
                mutablePurchaseState.value = BillingPurchaseState.StorePending(record.orderId)
                // Passing preserveStorePending keeps StorePending on screen instead of the
                // AwaitingFulfillment state polling would normally publish, and makes the final
                // stage STORE_PENDING.
                schedulePolling(record, preserveStorePending = true)
            }
            PlayPurchaseState.UNSPECIFIED -> {
                // Play returned an unknown state. Surface a Failed state so the
                // UI does not wait for a purchase that never completes.
                mutablePurchaseState.value = BillingPurchaseState.Failed(
                    BillingFailure(
                        category = BillingFailure.Category.STORE,
                        code = "UNSPECIFIED_PURCHASE_STATE",
                        message = "Google Play returned an unknown purchase state",
                        retryable = true,
                    ),
                )
            }
        }
    }

    // Routes an upgrade's Play purchase by state. Upgrades have no pending record and no polling,
    // so a PENDING purchase only publishes StorePending and waits for the next Play update or
    // confirmation.
    private suspend fun handleUpgradePurchase(
        active: ActiveSubscriptionUpgrade,
        snapshot: PlayPurchaseSnapshot,
    ) {
        when (snapshot.state) {
            PlayPurchaseState.PURCHASED -> {
                // Mark the upgrade as awaiting confirmation before confirming it.
                upgradeConfirmationPending = true
                // confirmSubscriptionUpgrade clears this flag on any final outcome but leaves it
                // set when confirmation is deferred.
                confirmSubscriptionUpgrade(active)
            }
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
                        retryable = true,
                    ),
                )
            }
        }
    }

    /**
     * Drops cached offerings of [productType] and triggers a reload.
     */
    private fun invalidateAndReloadOfferings(productType: BillingProductType) {
        // Only offerings of this product type are dropped; offerings of other types stay cached.
        offeringsByProductId = offeringsByProductId.filterValues { it.product.productType != productType }

        // A separate coroutine is needed because the callers already hold the operation mutex and
        // loadOfferings takes it. The reload runs after the current operation releases the lock.
        scope.launch { loadOfferings(productType) }
    }

    // Logs the started event that matches the product type, with the host's class name as the
    // source.
    private fun logPurchaseStarted(
        host: BillingHost,
        offering: BillingOffering,
        isUpgrade: Boolean,
    ) {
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

    // Logs the PURCHASE analytics event for a fulfilled order. add returns false for an order id
    // already in the set, which stops duplicates.
    private fun logPurchaseSucceeded(record: PendingBillingRecord, order: BillingOrder) {
        if (!loggedPurchaseOrderIds.add(order.orderId)) return

        val offering = offeringsByProductId[record.productId]
        // When no cached offering exists for the product, a smaller map is built from the record
        // alone, without price, currency or plan fields. The record's product type string is
        // lowercased with the default locale here, not Locale.ROOT.
        val params = offering?.let { it.analyticsParameters(source = "google_play") }?.toMutableMap()
            ?: mutableMapOf<AppAnalyticsParameter, Any?>(
                AppAnalyticsParameter.SOURCE to "google_play",
                AppAnalyticsParameter.PRODUCT_ID to record.productId,
                AppAnalyticsParameter.STORE_PRODUCT_ID to record.storeProductId,
                AppAnalyticsParameter.PRODUCT_TYPE to record.productType.lowercase(),
                AppAnalyticsParameter.CONTENT_ID to record.storeProductId,
                AppAnalyticsParameter.CONTENT_TYPE to record.productType.lowercase(),
                AppAnalyticsParameter.QUANTITY to 1L,
            )
        // The order id is added whichever map was built.
        params[AppAnalyticsParameter.ORDER_ID] = order.orderId
        analytics.log(AppAnalyticsEvent.PURCHASE, params)
    }

    // Runs a logging block and swallows anything it throws.
    private fun logSafely(block: () -> Unit) {
        runCatching(block)
    }

    // Makes one attempt to sync entitlements after fulfillment. A credit top-up counts as synced
    // exactly when the profile refresh succeeds. A subscription counts only when the backend
    // reports an active current subscription; then the profile is refreshed, its result is
    // ignored, and membership is set to true. A failed backend call counts as not synced.
    private suspend fun refreshBenefitsOnce(benefitSync: BenefitSync): Boolean {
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
        // Trace: one immediate check, then up to four more after waits of 2, 4, 8 and 15 seconds,
        // about 29 seconds in total. A credit top-up gets only the first check.
        if (refreshBenefitsOnce(benefitSync)) return true
        if (benefitSync.productType != BillingProductType.SUBSCRIPTION) return false
        if (!isForeground) return false

        BENEFIT_SYNC_DELAYS_MS.forEach { delayMillis ->
            sleep(delayMillis)
            // Returns false as soon as the app leaves the foreground or the account switches. The
            // benefit sync entry then stays in place for the next reconcilePending.
            if (!isForeground || currentAccountId() != benefitSync.accountId) return false
            if (refreshBenefitsOnce(benefitSync)) return true
        }
        return false
    }

    // Like currentAccountId, but when the session is logged in without a usable user id, it
    // refreshes the profile once and reads the id again. A refresh failure is only logged; the
    // second read decides the result.
    private suspend fun resolveCurrentAccountId(): String? {
        currentAccountId()?.let { return it }
        if (!sessionService.currentSession.value.isLoggedIn) return null

        val result = sessionRepo.refreshProfile()
        result.exceptionOrNull()?.let { throwable ->
            logSafely {
                Log.w("BillingDiag", "account hydrate failed error=${throwable.safeDiagnostic()}")
            }
        }
        return currentAccountId()
    }

    // Retries the entitlement refresh left over from a fulfilled order of this account; it does
    // nothing when none is pending. The state first goes back to an unsynced Fulfilled, so the UI
    // shows the sync in progress.
    private suspend fun retryBenefitSync(accountId: String) {
        val benefitSync = benefitSyncsByAccountId[accountId] ?: return
        mutablePurchaseState.value = BillingPurchaseState.Fulfilled(
            orderId = benefitSync.orderId,
            entitlementsSynced = false,
        )
        if (refreshBenefitsWithRetry(benefitSync)) {
            benefitSyncsByAccountId.remove(accountId)
            mutablePurchaseState.value = BillingPurchaseState.Fulfilled(
                orderId = benefitSync.orderId,
                entitlementsSynced = true,
            )
        }
    }

    // Formats an error for logs as its class name plus code and message, with the message cut to
    // 200 characters.
    private fun Throwable.safeDiagnostic(): String =
        when (this) {
            is AppError -> "${this::class.java.simpleName}(code=$code,message=${message.take(200)})"
            else -> "${this::class.java.simpleName}:${message.orEmpty().take(200)}"
        }
    // Starts one polling coroutine per order: after each delay it checks the backend order and
    // then the store purchase; when all delays are used up it records the final waiting stage.
    private fun schedulePolling(
        record: PendingBillingRecord,
        preserveStorePending: Boolean = false,
    ) {
        // Nothing is polled in the background. onForeground reconciles pending records, which
        // schedules polling again where it is still needed.
        if (!isForeground) return
        // A live job for the order is left running; this also makes calls from inside that job
        // return here.
        if (pollingJobs[record.orderId]?.isActive == true) return
        // Unless StorePending is being kept, the state shows AwaitingFulfillment with canLeave
        // false while polling runs.
        if (!preserveStorePending) {
            mutablePurchaseState.value = BillingPurchaseState.AwaitingFulfillment(
                orderId = record.orderId,
                canLeave = false,
            )
        }
        // With delays of 2, 4, 8 and 15 seconds, the backend is checked about 2, 6, 14 and 29
        // seconds after the job starts, plus request time.
        val job = scope.launch {
            for (delayMs in POLLING_DELAYS_MS) {
                sleep(delayMs)
                // If the account has changed, the job stops without publishing anything.
                if (currentAccountId() != record.accountId) return@launch
                // A failed order fetch skips only this pass; the loop moves on to the next delay.
                val order = backend.getOrder(record.orderId).getOrNull() ?: continue
                // applyOrder runs under the mutex, and a true result (any final or support
                // outcome) ends the job.
                if (operationMutex.withLock { applyOrder(record, order) }) return@launch
                val productType = record.productType.toProductTypeOrNull() ?: continue
                // Prefers the stored snapshot; otherwise it queries Play for this product type and
                // takes the first purchase matching the record.
                val localPurchase = transientPurchasesByOrderId[record.orderId]
                    ?: playGateway.queryPurchases(productType).getOrNull()
                        ?.firstOrNull { it.matches(record) }
                if (localPurchase != null) {
                    // A purchased snapshot triggers confirmation again. The job stops once the
                    // record is no longer the active one, for example after it was dropped.
                    operationMutex.withLock { handlePurchase(record, localPurchase) }
                    if (activeRecord?.orderId != record.orderId) return@launch
                }
            }
            // Once all delays are used up, the record gets its final waiting stage, and the state
            // lets the user leave while the backend keeps processing.
            operationMutex.withLock {
                if (preserveStorePending) {
                    updateRecord(record, PendingBillingRecord.Stage.STORE_PENDING)
                    mutablePurchaseState.value = BillingPurchaseState.StorePending(record.orderId)
                } else {
                    updateRecord(record, PendingBillingRecord.Stage.AWAITING_FULFILLMENT)
                    mutablePurchaseState.value = BillingPurchaseState.AwaitingFulfillment(
                        orderId = record.orderId,
                        canLeave = true,
                    )
                }
            }
        }
        // The two-argument remove deletes the entry only if it still maps to this job, so a newer
        // job for the same order is not removed by an old one completing.
        job.invokeOnCompletion { pollingJobs.remove(record.orderId, job) }
        pollingJobs[record.orderId] = job
    }
    private fun onPollingJobCompleted(
        record: PendingBillingRecord,
        job: Job,
        error: Throwable?,
    ) {
        pollingJobs.remove(record.orderId, job)
    }

    // Upgrade confirmation is retried only after network errors or a server error with code 3013.
    // Every other error ends the upgrade.
    private fun Throwable.shouldRetryUpgradeConfirmation(): Boolean {
        return this is AppError.Network ||
            (this is AppError.Server && code == "3013")
    }

    // Starts a deferred upgrade from the account's current subscription to the target offering.
    // The current product is looked up in the cached offerings, and only an UPGRADE result from
    // SubscriptionOfferEligibility lets the flow continue.
    private suspend fun startSubscriptionUpgrade(
        accountId: String,
        host: BillingHost,
        targetOffering: BillingOffering,
        currentSubscription: CurrentSubscription,
    ): Result<BillingOrder> {
        val currentOfferingSubscription = currentSubscription
        val currentOffering = currentOfferingSubscription
            .productId
            ?.let { productId -> offeringsByProductId[productId] }
        val status = SubscriptionOfferEligibility.evaluate(
            currentSubscription = currentOfferingSubscription,
            currentProduct = currentOffering?.product,
            targetProduct = targetOffering.product,
        )
        when (status) {
            SubscriptionOfferStatus.UPGRADE -> Unit
            SubscriptionOfferStatus.CURRENT -> return eligibilityFailure(
                code = "SUBSCRIPTION_CURRENT_PRODUCT",
                message = "This is the current subscription plan",
            )
            SubscriptionOfferStatus.NEW_PURCHASE,
            SubscriptionOfferStatus.UNAVAILABLE,
            -> return eligibilityFailure(
                code = "SUBSCRIPTION_UPGRADE_NOT_ELIGIBLE",
                message = "This subscription cannot be upgraded to the selected plan",
            )
        }
        // requireNotNull throws IllegalArgumentException if the current subscription's product has
        // no cached offering.
        val currentProduct = requireNotNull(currentOffering).product
        // A failed Play query publishes a STORE failure and returns that error.
        val restoredPurchases = playGateway
            .queryPurchases(BillingProductType.SUBSCRIPTION)
            .onFailure { throwable ->
                mutablePurchaseState.value = BillingPurchaseState.Failed(
                    throwable.toBillingFailure(BillingFailure.Category.STORE),
                )
            }
            .getOrElse { return Result.failure(it) }
        // The purchase being replaced must be PURCHASED, must include the current store product
        // and must carry a non-blank token. Otherwise the caller gets a retryable eligibility
        // failure.
        val currentPurchase = restoredPurchases.firstOrNull { snapshot ->
            snapshot.state == PlayPurchaseState.PURCHASED &&
                currentProduct.storeProductId in snapshot.productIds &&
                snapshot.purchaseToken.isNotBlank()
        } ?: return eligibilityFailure(
            code = "CURRENT_PLAY_SUBSCRIPTION_NOT_FOUND",
            message = "The current Google Play subscription could not be found",
            retryable = true,
        )
        // The profile id passed to the Play launch comes from the existing Play purchase, not from
        // the backend order.
        val obfuscatedAccountToken = currentPurchase
            .obfuscatedExternalProfileId
            ?.takeIf { it.isNotBlank() }
            ?: return eligibilityFailure(
                code = "CURRENT_PLAY_SUBSCRIPTION_ACCOUNT_ID_MISSING",
                message = "The current Google Play subscription account could not be verified",
            )
        logPurchaseStarted(
            host = host,
            offering = targetOffering,
            isUpgrade = true,
        )
        mutablePurchaseState.value = BillingPurchaseState.CreatingOrder(
            productId = targetOffering.product.productId,
        )
        // Backend failures fall back to the ELIGIBILITY category unless toBillingFailure maps the
        // error to another one.
        val upgrade = backend.createGoogleSubscriptionUpgrade(
            targetOffering.product.productId,
        ).onFailure { throwable ->
            mutablePurchaseState.value = BillingPurchaseState.Failed(
                throwable.toBillingFailure(BillingFailure.Category.ELIGIBILITY),
            )
        }.getOrElse { return Result.failure(it) }
        // The returned upgrade must be DEFERRED and must match the target offering before Play is
        // launched.
        validateSubscriptionUpgrade(upgrade, targetOffering)?.let { failure ->
            mutablePurchaseState.value = BillingPurchaseState.Failed(failure)
            return Result.failure(IllegalStateException(failure.message))
        }

        // Set before the launch, so Play events that arrive during the flow go to the upgrade
        // path. Upgrades exist only in memory; no pending record is saved for them.
        activeUpgrade = ActiveSubscriptionUpgrade(
            accountId = accountId,
            upgrade = upgrade,
            targetOffering = targetOffering,
            currentProduct = currentProduct,
            currentPurchase = currentPurchase,
        )
        upgradeConfirmationPending = false
        mutablePurchaseState.value = BillingPurchaseState.LaunchingStore(
            orderId = upgrade.order.orderId,
        )
        // The Play launch replaces the old purchase token with the replacement mode returned by
        // the backend. A thrown error or a Failed result both clear the upgrade.
        val launchResult = playGateway.launchSubscriptionUpgrade(
            host = host,
            offering = targetOffering,
            obfuscatedExternalProfileId = obfuscatedAccountToken,
            currentStoreProductId = currentProduct.storeProductId,
            oldPurchaseToken = currentPurchase.purchaseToken,
            replacementMode = upgrade.replacementMode,
        ).onFailure { throwable ->
            activeUpgrade = null
            mutablePurchaseState.value = BillingPurchaseState.Failed(
                throwable.toBillingFailure(BillingFailure.Category.STORE),
            )
        }.getOrElse { return Result.failure(it) }
        return when (launchResult) {
            // The upgrade order is returned while the store flow continues; its outcome arrives
            // through handlePlayEvent.
            PlayLaunchResult.Launched -> Result.success(upgrade.order)
            is PlayLaunchResult.Failed -> {
                activeUpgrade = null
                val failure = IllegalStateException(launchResult.message)
                mutablePurchaseState.value = BillingPurchaseState.Failed(
                    failure.toBillingFailure(
                        BillingFailure.Category.STORE,
                        launchResult.responseCode.toString(),
                    ),
                )
                Result.failure(failure)
            }
        }
    }

    // Turns any error into a BillingFailure. Auth and Network errors and known server codes set
    // the category, and other errors use the fallback. For example, an AppError.Server with code
    // 3010 becomes MISMATCH whatever the fallback is. explicitCode replaces the error's own code,
    // and errors that are not AppError are marked retryable.
    private fun Throwable.toBillingFailure(
        fallbackCategory: BillingFailure.Category = BillingFailure.Category.NETWORK,
        explicitCode: String? = null,
    ): BillingFailure {
        val appError = this as? AppError
        val category = when (appError) {
            is AppError.Auth -> BillingFailure.Category.AUTHENTICATION
            is AppError.Network -> BillingFailure.Category.NETWORK
            is AppError.Server -> when (appError.code) {
                "3008" -> BillingFailure.Category.CATALOG
                "3009" -> BillingFailure.Category.PROOF
                "3010" -> BillingFailure.Category.MISMATCH
                "3013" -> BillingFailure.Category.VERIFICATION
                "3014" -> BillingFailure.Category.ELIGIBILITY
                else -> fallbackCategory
            }
            else -> fallbackCategory
        }
        return BillingFailure(
            category = category,
            code = explicitCode ?: appError?.code,
            message = message ?: "Billing operation failed",
            retryable = appError?.canRetry ?: true,
        )
    }

    // valueOf throws for unknown names, and that is turned into null.
    private fun String.toProductTypeOrNull(): BillingProductType? {
        return runCatching { BillingProductType.valueOf(this) }.getOrNull()
    }

    // Persists a copy of the record with the new stage. activeRecord is replaced only when it is
    // the same order. The caller's record variable keeps the old stage.
    private fun updateRecord(record: PendingBillingRecord, stage: PendingBillingRecord.Stage) {
        val updatedRecord = record.copy(stage = stage)
        pendingStore.save(updatedRecord)
        if (activeRecord?.orderId == record.orderId) {
            activeRecord = updatedRecord
        }
    }

    // A newly created order must match the offering field by field, must still be PENDING in both
    // statuses and must carry a non-blank profile id. Any difference yields a non-retryable
    // MISMATCH.
    private fun validateOrder(
        order: BillingOrder,
        offering: BillingOffering,
    ): BillingFailure? {
        val valid =
            order.provider == BillingProvider.GOOGLE &&
                order.productId == offering.product.productId &&
                order.storeProductId == offering.product.storeProductId &&
                order.purchaseType == offering.product.productType &&
                order.credits == offering.product.credits &&
                order.orderStatus == BillingOrderStatus.PENDING &&
                order.paymentStatus == BillingPaymentStatus.PENDING &&
                !order.googleObfuscatedExternalProfileId.isNullOrBlank()
        return if (valid) {
            null
        } else {
            BillingFailure(
                category = BillingFailure.Category.MISMATCH,
                code = "ORDER_SNAPSHOT_MISMATCH",
                message = "Created billing order does not match the selected offering",
                retryable = false,
            )
        }
    }

    // Same checks as validateOrder, plus the DEFERRED replacement mode and a fixed SUBSCRIPTION
    // purchase type.
    private fun validateSubscriptionUpgrade(
        upgrade: SubscriptionUpgrade,
        offering: BillingOffering,
    ): BillingFailure? {
        val order = upgrade.order
        val valid =
            upgrade.replacementMode == SubscriptionReplacementMode.DEFERRED &&
                order.provider == BillingProvider.GOOGLE &&
                order.productId == offering.product.productId &&
                order.storeProductId == offering.product.storeProductId &&
                order.purchaseType == BillingProductType.SUBSCRIPTION &&
                order.credits == offering.product.credits &&
                order.orderStatus == BillingOrderStatus.PENDING &&
                order.paymentStatus == BillingPaymentStatus.PENDING &&
                !order.googleObfuscatedExternalProfileId.isNullOrBlank()
        return if (valid) {
            null
        } else {
            BillingFailure(
                category = BillingFailure.Category.MISMATCH,
                code = "UPGRADE_ORDER_SNAPSHOT_MISMATCH",
                message = "Subscription upgrade does not match the selected offering",
                retryable = false,
            )
        }
    }


    // Returns the backend's current subscription once an account id can be resolved; otherwise it
    // fails with an authentication error.
    override suspend fun getCurrentSubscription(): Result<CurrentSubscription?> = operationMutex.withLock {
        resolveCurrentAccountId()
            ?: return@withLock Result.failure(authenticationError())
        backend.getCurrentSubscription()
    }

    // Loads backend products, looks up their Play details, matches the two and caches the result.
    // An account must be resolvable first.
    override suspend fun loadOfferings(productType: BillingProductType?): Result<List<BillingOffering>> = operationMutex.withLock {
        val expectedAccountId = resolveCurrentAccountId()
        // Holds either the enum value or the text ALL; it is only used in log messages.
        val typeLabel = productType ?: "ALL"
        if (expectedAccountId == null) {
            // Diagnostic logging must never break the billing flow.
            runCatching {
                Log.w(
                    "BillingDiag",
                    "catalog load blocked reason=NOT_AUTHENTICATED type=$typeLabel",
                )
            }
            return@withLock Result.failure(authenticationError())
        }
        // LoadingProducts is published only after the account check passes.
        mutablePurchaseState.value = BillingPurchaseState.LoadingProducts
        val products = backend.loadProducts(productType).getOrElse { error ->
            runCatching {
                Log.e("BillingDiag", "catalog backend failed type=$typeLabel error=${error.safeDiagnostic()}")
            }
            mutablePurchaseState.value = BillingPurchaseState.Failed(
                error.toBillingFailure(BillingFailure.Category.CATALOG)
            )
            return@withLock Result.failure(error)
        }
        val stores = playGateway.queryProducts(products).getOrElse { error ->
            runCatching {
                Log.e("BillingDiag", "catalog store failed type=$typeLabel error=${error.safeDiagnostic()}")
            }
            mutablePurchaseState.value = BillingPurchaseState.Failed(
                error.toBillingFailure(BillingFailure.Category.STORE)
            )
            return@withLock Result.failure(error)
        }
        // Matching issues are only logged. Products that failed to match are simply missing from
        // the offerings.
        val match = BillingCatalogMatcher.match(products, stores.products)
        if (match.issues.isNotEmpty()) {
            runCatching {
                val issues = match.issues.joinToString(prefix = "[", postfix = "]") { describeCatalogIssue(it) }
                Log.w("BillingDiag", "catalog match issues=$issues")
            }
        }
        // Replaces the whole cache, so loading a single product type leaves only that type's
        // offerings cached.
        offeringsByProductId = match.offerings.associateBy { it.product.productId }
        mutablePurchaseState.value = BillingPurchaseState.Ready(match.offerings)
        Result.success(match.offerings)
    }

  // Stops all polling while the app is in the background.
  override fun onBackground() {
    // Polling loops and benefit retries check this flag and stop once it is false.
    isForeground = false
    for (job in pollingJobs.values) {
      job.cancel()
    }
    pollingJobs.clear()
  }

  // Reconciles pending billing, then confirms a waiting subscription upgrade under the operation mutex.
  override fun onForeground() {
    isForeground = true
    scope.launch {
      // Called before taking the lock because reconcilePending locks the same non-reentrant mutex
      // itself.
      reconcilePending()
      operationMutex.withLock {
        // Resumes an upgrade confirmation that was deferred after its retries ran out.
        if (upgradeConfirmationPending) activeUpgrade?.let { confirmSubscriptionUpgrade(it) }
      }
    }
  }

  // Does the same work as onForeground, but only while already in the foreground.
  override fun onNetworkAvailable() {
    if (isForeground) scope.launch {
      reconcilePending()
      operationMutex.withLock {
        if (upgradeConfirmationPending) activeUpgrade?.let { confirmSubscriptionUpgrade(it) }
      }
    }
  }
    /**
     * Creates a backend order for the offering and launches the store purchase for it.
     * Accounts that already hold a subscription are routed to a subscription upgrade instead.
     */
    override suspend fun purchase(
        host: BillingHost,
        offering: BillingOffering
    ): Result<BillingOrder> = operationMutex.withLock {
        // The account is resolved under the lock and refreshed once if needed; without one, the
        // purchase fails with an authentication error.
        val accountId = resolveCurrentAccountId()
            ?: return Result.failure(authenticationError())
        // Only one purchase may be in flight. Any active record, active upgrade, unsynced benefit,
        // or stored pending record of this account blocks a new one, including records held for
        // support or review.
        if (activeRecord != null ||
            activeUpgrade != null ||
            benefitSyncsByAccountId.containsKey(accountId) ||
            pendingStore.records(accountId).isNotEmpty()
        ) {
            return Result.failure(IllegalStateException("A billing purchase is already active"))
        }
        // The offering must equal the cached entry for its product, so an offering from before a
        // reload or invalidation is rejected.
        if (offeringsByProductId[offering.product.productId] != offering) {
            return Result.failure(IllegalArgumentException("Offering is no longer available"))
        }
        // A non-null current subscription sends the request down the upgrade path. getOrThrow
        // cannot throw here because failures already returned in onFailure.
        if (offering.product.productType == BillingProductType.SUBSCRIPTION) {
            backend.getCurrentSubscription()
                .onFailure { error ->
                    mutablePurchaseState.value = BillingPurchaseState.Failed(
                        error.toBillingFailure(BillingFailure.Category.ELIGIBILITY)
                    )
                    return Result.failure(error)
                }
                .getOrThrow()
                ?.let { currentSubscription ->
                    return@withLock startSubscriptionUpgrade(
                        accountId = accountId,
                        host = host,
                        targetOffering = offering,
                        currentSubscription = currentSubscription
                    )
                }
        }

        logPurchaseStarted(host, offering, isUpgrade = false)
        mutablePurchaseState.value = BillingPurchaseState.CreatingOrder(offering.product.productId)
        val order = backend.createOrder(
            offering.product.productId,
            offering.product.productType
        ).getOrElse { error ->
            // Backend error codes that call for fresh offerings or a refreshed session.
            if ((error as? AppError)?.code == "3008") invalidateAndReloadOfferings(offering.product.productType)
            if ((error as? AppError)?.code == "3014") {
                sessionRepo.refreshProfile()
            }
            // Uses the default NETWORK fallback category for errors that are not mapped.
            mutablePurchaseState.value = BillingPurchaseState.Failed(error.toBillingFailure())
            return Result.failure(error)
        }
        validateOrder(order, offering)?.let { failure ->
            mutablePurchaseState.value = BillingPurchaseState.Failed(failure)
            return Result.failure(IllegalStateException(failure.message))
        }

        // requireNotNull cannot fail here because validateOrder already rejected a null or blank
        // profile id.
        val record = PendingBillingRecord(
            accountId = accountId,
            orderId = order.orderId,
            productId = order.productId,
            storeProductId = order.storeProductId,
            productType = order.purchaseType.name,
            basePlanId = offering.selectedOffer?.basePlanId,
            offerId = offering.selectedOffer?.offerId,
            googleObfuscatedExternalProfileId = requireNotNull(order.googleObfuscatedExternalProfileId),
            createdAtEpochMs = nowEpochMs(),
            stage = PendingBillingRecord.Stage.ORDER_CREATED
        )
        // The record is saved and made active before Play launches, so the launch's Play events
        // and later reconcilePending calls can find it.
        pendingStore.save(record)
        activeRecord = record
        mutablePurchaseState.value = BillingPurchaseState.LaunchingStore(order.orderId)

        playGateway.launchPurchase(
            host = host,
            offering = offering,
            obfuscatedExternalProfileId = record.googleObfuscatedExternalProfileId
        ).onFailure { error ->
            clearUnlaunched(record)
            mutablePurchaseState.value = BillingPurchaseState.Failed(
                error.toBillingFailure(BillingFailure.Category.STORE)
            )
            return Result.failure(error)
        }.getOrThrow()
            .also { launchResult ->
                when (launchResult) {
                    // On a successful launch the order is returned at STORE_LAUNCHED, and the rest
                    // of the flow continues in handlePlayEvent.
                    PlayLaunchResult.Launched -> updateRecord(record, PendingBillingRecord.Stage.STORE_LAUNCHED)
                    is PlayLaunchResult.Failed -> {
                        clearUnlaunched(record)
                        val error = IllegalStateException(launchResult.message)
                        mutablePurchaseState.value = BillingPurchaseState.Failed(
                            error.toBillingFailure(
                                BillingFailure.Category.STORE,
                                explicitCode = launchResult.responseCode.toString()
                            )
                        )
                        return Result.failure(error)
                    }
                }
            }
        return Result.success(order)
    }
    // Resumes all work for the current account. It first retries a leftover benefit sync, then
    // visits each stored record: it reports support cases, fetches the backend order, applies it,
    // and otherwise looks for a matching Play purchase or starts polling. Each visited record
    // becomes activeRecord in turn. When no account can be resolved, it succeeds with null without
    // doing anything.
    override suspend fun reconcilePending(): Result<BillingOrder?> = operationMutex.withLock {
        val accountId = resolveCurrentAccountId() ?: return@withLock Result.success(null)
        retryBenefitSync(accountId)
        for (record in pendingStore.records(accountId)) {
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
            // Backend errors while fetching the order choose what happens next: code 3001 drops
            // the record, code 3008 reloads offerings and polls, and any other error polls.
            val orderResult = backend.getOrder(record.orderId)
            val error = orderResult.exceptionOrNull()
            if (error != null) {
                if ((error as? AppError)?.code == "3001") {
                    pendingStore.remove(record.accountId, record.orderId)
                    if (activeRecord?.orderId == record.orderId) {
                        activeRecord = null
                    }
                    mutablePurchaseState.value = BillingPurchaseState.Failed(error.toBillingFailure())
                } else if ((error as? AppError)?.code == "3008") {
                    record.productType.toProductTypeOrNull()?.let { invalidateAndReloadOfferings(it) }
                    schedulePolling(record)
                } else {
                    schedulePolling(record)
                }
                continue
            }
            val order = orderResult.getOrThrow()
            // When the order is still unfinished, Play is checked for the purchase. A PURCHASED
            // snapshot is confirmed again, a PENDING one is polled as store-pending, and no
            // snapshot means plain polling.
            if (!applyOrder(record, order)) {
                val type = record.productType.toProductTypeOrNull() ?: continue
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
        Result.success(null)
    }

    // Tears down the coordinator: stops polling, clears in-memory purchase state, releases the
    // Play gateway and cancels the scope. Coroutines launched after this never run, because the
    // scope is cancelled.
    override fun release() {
        for (job in pollingJobs.values) {
            job.cancel()
        }
        pollingJobs.clear()
        transientPurchasesByOrderId.clear()
        activeUpgrade = null
        upgradeConfirmationPending = false
        playGateway.release()
        scope.cancel()
    }

    override suspend fun restoreSubscription(): Result<BillingRestoreResult> = operationMutex.withLock {
        // 恢复流程只处理“当前账号下仍 PURCHASED 的 Google 订阅”。
        resolveCurrentAccountId() ?: return Result.failure(authenticationError())
        // Backend subscription products are keyed by store product id, so Play purchases can be
        // matched by their product ids.
        val boundProducts = backend.loadProducts(BillingProductType.SUBSCRIPTION).getOrElse { error ->
            return Result.failure(error)
        }.associateBy { product -> product.storeProductId }
        // Only PURCHASED Play subscriptions with at least one product id known to the backend are
        // restored.
        val restorableTokens = playGateway.queryPurchases(BillingProductType.SUBSCRIPTION).getOrElse { error ->
            return Result.failure(error)
        }.filter { purchase ->
            purchase.state == PlayPurchaseState.PURCHASED && purchase.productIds.any(boundProducts::containsKey)
        }
        var restoredEntitlements = 0
        var lastError: Throwable? = null
        restorableTokens.forEach { purchase ->
            val productId = purchase.productIds.firstOrNull(boundProducts::containsKey) ?: return@forEach
            val binding = boundProducts.getValue(productId)
            val result = backend.restoreGoogleSubscription(
                GooglePurchaseProof(
                    purchaseToken = purchase.purchaseToken,
                    storeProductId = productId,
                    basePlanId = binding.googleBasePlanId,
                    offerId = binding.googleOfferId,
                ),
            )
            // Only the most recent error is kept.
            result.exceptionOrNull()?.let { error ->
                lastError = error
            }
            result.getOrNull()?.let { restoreResult ->
                if (restoreResult.provider != BillingProvider.GOOGLE) {
                    // A restore result from any provider other than Google ends the whole restore
                    // with a failure, even if earlier purchases were already restored.
                    return Result.failure(IllegalStateException("Restore provider mismatch"))
                }
                restoredEntitlements += if (restoredEntitlements == 0 && !restoreResult.restored) 0 else 1
            }
        }
        val error = lastError
        if (restoredEntitlements == 0 && restorableTokens.isNotEmpty() && error != null) {
            // 一张订阅都没有恢复成功时，才把失败返回给调用方。
            return Result.failure(error)
        }
        if (restoredEntitlements > 0) {
            // 有恢复成功时，在全部处理完后只刷新一次。
            sessionRepo.refreshProfile()
        }
        // The result reports restored as true when at least one purchase was counted.
        Result.success(BillingRestoreResult(restored = restoredEntitlements > 0, provider = BillingProvider.GOOGLE))
    }

    /**
     * Holds the requested upgrade together with the product and Play purchase being moved away
     * from.
     */
    data class ActiveSubscriptionUpgrade(
        val accountId: String,
        val upgrade: SubscriptionUpgrade,
        val targetOffering: BillingOffering,
        val currentProduct: BillingProduct,
        val currentPurchase: PlayPurchaseSnapshot,
    )

    // An entitlement refresh still owed for a fulfilled order, keyed in the coordinator by account
    // id.
    data class BenefitSync(
        val accountId: String,
        val orderId: String,
        val productType: BillingProductType,
    )

    internal companion object {
        /**
         * A Double, so dividing micros by it gives a fractional price: 1990000 micros becomes
         * 1.99.
         */
        const val MICROS_PER_UNIT = 1E06
        const val TAG = "BillingDiag"

        /**
         * Polling, benefit sync and upgrade confirmation all use the same schedule: 2, 4, 8 and 15
         * seconds, 29 seconds in total.
         */
        val POLLING_DELAYS_MS = longArrayOf(2000L, 4000L, 8000L, 15000L)
        val BENEFIT_SYNC_DELAYS_MS = longArrayOf(2000L, 4000L, 8000L, 15000L)
        val UPGRADE_CONFIRM_RETRY_DELAYS_MS = longArrayOf(2000L, 4000L, 8000L, 15000L)

        // Names a catalog match issue for the diagnostic log.
        fun describeCatalogIssue(issue: BillingCatalogIssue): String = "${issue.productId}:${issue.reason}"
    }
}
